package fox.core.ext.audio.recoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录制wav格式
 */
class WavRecord extends BaseRecord {

    /**
     * The header goes in before the fragment is stored, so the saved size and the notification
     * describe the finished file.
     */
    @Override
    public void saveFragment(File file, long fileDuration) throws IOException {
        // 写入头部
        writeWavHeader(file);
        super.saveFragment(file, fileDuration);
    }

    // 写入头部
    private void writeWavHeader(File file) throws IOException {
        // The header goes in front of the recorded samples, so the file grows by 44 bytes. WavHeader
        // subtracts 44 from the length it is given for the data size.
        byte[] samples = java.nio.file.Files.readAllBytes(file.toPath());
        WavHeader header = new WavHeader(mConfig, samples.length + 44L);
        RandomAccessFile randomAccessFile = randomAccessFile(file);
        try {
            randomAccessFile.seek(0);
            randomAccessFile.write(header.toBytes());
            randomAccessFile.write(samples);
        } finally {
            randomAccessFile.close();
        }
    }

    private RandomAccessFile randomAccessFile(File file) {
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            // The wrapped exception reaches the recording thread's catch and is reported through
            // onError.
            throw new RuntimeException(e);
        }
        return accessFile;
    }
}
