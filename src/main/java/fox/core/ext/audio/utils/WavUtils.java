package fox.core.ext.audio.utils;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavUtils {

    private static final int HEADER_SIZE = 44;

    /**
     * The length in milliseconds: from the header's byte rate for a WAV file, from the media
     * metadata otherwise; 0 when it cannot be read.
     */
    public static long getWavDuration(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return 0;
        }
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[HEADER_SIZE];
            if (wav.read(header) == HEADER_SIZE && header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F') {
                long byteRate = (header[28] & 0xFF) | (header[29] & 0xFF) << 8 | (header[30] & 0xFF) << 16 | (long) (header[31] & 0xFF) << 24;
                return byteRate == 0 ? 0 : (file.length() - HEADER_SIZE) * 1000 / byteRate;
            }
        } catch (IOException e) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing to release
            }
        }
    }
}
