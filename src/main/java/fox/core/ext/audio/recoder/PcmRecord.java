package fox.core.ext.audio.recoder;

/**
 * 录制pcm格式: the samples as recorded, without a header.
 */
class PcmRecord extends BaseRecord {
}
