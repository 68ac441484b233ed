/*
 * Builds the 44-byte RIFF/WAVE header for 16- or 8-bit PCM from a config and the full file length,
 * a length that includes the header itself.
 */
package fox.core.ext.audio.recoder;

import android.media.AudioFormat;

class WavHeader {
    private RecordConfig config;
    private long totalAudioLength;

    WavHeader(RecordConfig config, long totalAudioLength) {
        this.config = config;
        this.totalAudioLength = totalAudioLength;
    }

    public byte[] toBytes() {
        byte[] header;
        // Anything but the mono mask counts as two channels.
        int channel = config.getNumberOfChannels() == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        long sample = config.getSampleRate();
        byte bitsPerSample = config.bitsPerSample();
        // Example: 16 bits × 44100 Hz × 2 channels / 8 = 176400 bytes per second.
        long byteRate = bitsPerSample * sample * channel / 8;
        // Given a length of 1000044, the data chunk size is 1000000, and the RIFF size, which
        // leaves out the first 8 bytes, is 1000036.
        header = wavFileHeader(totalAudioLength - 44,
                totalAudioLength - 44 + 36,
                sample, channel, byteRate, bitsPerSample);
        return header;
    }

    /**
     * 给pcm添加头文件：
     *
     * @param totalAudioLen 不包括header的音频数据总长度
     * @param totalDataLen  包括header的音频数据总长度
     * @param longSampleRate 采样率,也就是录制时使用的频率
     * @param channels      audioRecord的频道数量
     * @param byteRate      采样率* 音频通道数 * 每次采样得到的样本位数/8 // 音频数据传送速率,单位 byte
     * @param bitsPerSample 音频数据位宽   一般都是 8的倍数
     */
    private byte[] wavFileHeader(long totalAudioLen,
                                 long totalDataLen,
                                 long longSampleRate,
                                 int channels,
                                 long byteRate,
                                 byte bitsPerSample) {
        // Bytes per frame: 16-bit stereo gives 2 × 2 = 4.
        final int pcmBlockSize = bitsPerSample / 8 * channels; // = FrameSize, block align

        byte[] header = new byte[44];
        header[0] = 'R'; // RIFF/WAVE header 'RIFF' 0x52,0x49,0x46,0x46
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';

        // Multi-byte fields are little-endian. The lowest byte comes first, each shift brings the
        // next 8 bits down, and bits above 32 are dropped.
        header[4] = (byte) (totalDataLen & 0xff); //数据大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);

        header[8] = 'W'; //WAVE 0x57,0x41,0x56,0x45
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        header[12] = 'f'; // 'fmt ' chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';

        // Covers header bytes 20 through 35.
        header[16] = 16;// 4 bytes:  size of 'fmt ' chunk (上面格式块中的数据的长度)
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;

        header[20] = 1; // format = 1 audio format (1 = PCM)
        header[21] = 0;

        header[22] = (byte) channels; // 音频频道数量
        header[23] = 0;

        header[24] = (byte) (longSampleRate & 0xff);//采样率
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);

        header[28] = (byte) (byteRate & 0xff); // byteRate
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);

        header[32] = (byte) (pcmBlockSize); // block align
        header[33] = 0;

        header[34] = bitsPerSample; // bits per sample 采样位数
        header[35] = 0;

        header[36] = 'd'; //data 数据块标识 data
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';

        // Data chunk size: the number of sample bytes that follow the header.
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        return header;
    }
}
