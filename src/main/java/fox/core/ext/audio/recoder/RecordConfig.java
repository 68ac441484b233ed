/*
 * Holds the recording settings the recorder reads when it builds its AudioRecord, names its files
 * and splits fragments. The defaults are 44100 Hz, stereo, 16-bit PCM, WAV output and ten-minute
 * fragments.
 */
package fox.core.ext.audio.recoder;

import android.media.AudioFormat;

import fox.core.file.FileAccessor;

import java.io.Serializable;

public class RecordConfig implements Serializable {
    public enum RecordFormat {
        WAV(".wav"), PCM(".pcm");

        private String extension;

        public String getExtension() {
            return extension;
        }

        RecordFormat(String extension) {
            this.extension = extension;
        }
    }


    /**
     * Chooses the file extension and, in RecorderManager, which recorder subclass is created.
     */
    private RecordFormat format;

    /**
     * recordConfig.getSampleRate() 的值取决于机型，标准支持44100、22050、16000等
     */
    private int sampleRate;

    /**
     * ENCODING_PCM_8BIT 过于嘈杂
     * ENCODING_PCM_16BIT 保真度高
     * {@link #bitsPerSample()} 对应此参数
     */
    private int encodingConfig;

    /**
     * 编码比特率
     */
    private int encodeBitRate;

    /**
     * CHANNEL_IN_MONO 单声道录音
     * CHANNEL_IN_STEREO 双声道录音
     */
    private int numberOfChannels;

    /**
     * 每个录音片段的时长，单位ms，默认600000=10分钟
     */
    private long fragmentDuration;

    /**
     * 录音文件的存储目录
     */
    private String saveDir;

    /**
     * 设置录音的总时长，单位ms,默认为0，不限时长
     */
    private long limitDuration;


    /**
     * The default saveDir is the documents path with "audio" appended. limitDuration stays 0 here,
     * meaning no limit.
     */
    public RecordConfig() {
        saveDir = FileAccessor.getInstance().getsDocFullPath() + "audio";
        fragmentDuration = 600000;
        sampleRate = 44100;
        numberOfChannels = AudioFormat.CHANNEL_IN_STEREO;
        encodeBitRate = 64000;
        format = RecordFormat.WAV;
        encodingConfig = AudioFormat.ENCODING_PCM_16BIT;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }


    /**
     * 声道
     *
     * @param numberOfChannels 1 单声道 ，2 双声道
     */
    public void setNumberOfChannels(int numberOfChannels) {
        // Only 1 and 2 are accepted and mapped to Android channel masks; any other value leaves
        // the current setting unchanged. getNumberOfChannels returns the mask, not a count.
        if (numberOfChannels == 1) {
            this.numberOfChannels = AudioFormat.CHANNEL_IN_MONO;
        } else if (numberOfChannels == 2) {
            this.numberOfChannels = AudioFormat.CHANNEL_IN_STEREO;
        }
    }

    public byte bitsPerSample() {
        // Any encoding other than 8-bit PCM reports 16, and WavHeader writes this value as the
        // sample width.
        if (encodingConfig == AudioFormat.ENCODING_PCM_16BIT) {
            return 16;
        } else if (encodingConfig == AudioFormat.ENCODING_PCM_8BIT) {
            return 8;
        } else {
            return 16;
        }
    }

    public int getEncodingConfig() {
        return encodingConfig;
    }

    public RecordFormat getFormat() {
        return format;
    }

    /**
     * This setter and setSampleRate return this for chaining; the other setters return nothing.
     */
    public RecordConfig setFormat(RecordFormat format) {
        this.format = format;
        return this;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * 音频采样率
     *
     * @param sampleRate 44100
     * @return RecordConfig
     */
    public RecordConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public long getFragmentDuration() {
        return fragmentDuration;
    }

    /**
     * 设置每个录音片段的时长
     *
     * @param seconds ms单位
     */
    public void setFragmentDuration(long seconds) {
        // The value is stored as milliseconds despite the parameter name; BaseRecord compares it
        // with elapsed ms.
        fragmentDuration = seconds;
    }

    public void setEncodeBitRate(int encodeBitRate) {
        this.encodeBitRate = encodeBitRate;
    }

    public int getEncodeBitRate() {
        return encodeBitRate;
    }

    /**
     * Milliseconds. 0 disables the limit; otherwise the worker stops once elapsed time exceeds it.
     */
    public void setLimitDuration(long limitDuration) {
        this.limitDuration = limitDuration;
    }

    public long getLimitDuration() {
        return limitDuration;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getSaveDir() {
        return saveDir;
    }

}
