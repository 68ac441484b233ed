/*
 * Records microphone PCM on a background thread into a series of fragment files, reporting each
 * finished fragment to a listener and persisting it through RecorderDataManager. create must come
 * before start, because the worker thread reads mConfig when it is built. start spawns an
 * AudioRecordThread that loops while the shared volatile state is RECORDING and it is still the
 * current thread. pause and stop only change that state; the loop then ends, saves the last
 * fragment and notifies. resume starts a fresh thread and file, so each pause closes a fragment,
 * and subclasses can override saveFragment to process a file before it is stored.
 */
package fox.core.ext.audio.recoder;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.annotation.NonNull;

import fox.core.ext.audio.recoder.entity.RecorderData;
import fox.core.ext.audio.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class BaseRecord {
    private static final Class TAG = BaseRecord.class;
    private onRecordListener mOnRecordListener;
    private String mTaskId;
    /**
     * Written by caller threads and by the worker, and read by the worker loop on every pass,
     * hence volatile. A change is seen only after the read in progress returns.
     */
    private volatile RecordState mState = RecordState.IDLE;
    protected RecordConfig mConfig;
    /**
     * Identifies the one live worker. A thread whose identity no longer matches leaves its loop,
     * so an older thread still running after resume stops writing.
     */
    private volatile AudioRecordThread mRecordThread;

    public void setOnRecordListener(onRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
    }

    public void create(@NonNull String taskId, @NonNull RecordConfig config) {
        this.mConfig = config;
        this.mTaskId = taskId;
    }

    public void start() {
        mState = RecordState.RECORDING;
        AudioRecordThread thread = new AudioRecordThread();
        mRecordThread = thread;
        thread.start();
    }

    public void pause() {
        mState = RecordState.PAUSE;
    }

    public void resume() {
        start();
    }

    /**
     * While recording, the worker saves the last fragment and notifies once it sees STOP. When
     * paused or idle no worker loop is left to report, so the listener is notified here directly
     * with STOP as the state.
     */
    public void stop() {
        if (mState == RecordState.PAUSE || mState == RecordState.IDLE) {
            mState = RecordState.STOP;
            notifyRecordData();
        } else {
            mState = RecordState.STOP;
        }
    }

    public RecordState getState() {
        return mState;
    }

    /**
     * The directory is joined to the name with no separator added, giving dir +
     * "record_tmp_yyyyMMdd_HH_mm_ss_SSS" + extension. Names only change once per millisecond.
     */
    private String getTempFilePath() throws IOException {
        String dir = mConfig.getSaveDir();
        if (!FileUtils.createOrExistsDir(dir)) {
            throw new IOException("file create fail!");
        }
        String nowTime = FileUtils.getNowString(new SimpleDateFormat("yyyyMMdd_HH_mm_ss_SSS", Locale.SIMPLIFIED_CHINESE));
        return String.format(Locale.getDefault(), "%s%s" + mConfig.getFormat().getExtension(), dir, String.format(Locale.getDefault(), "record_tmp_%s", nowTime));
    }

    /**
     * Stores the fragment under the task with the current state value, then pushes the updated
     * task totals to the listener. It is package-visible so the worker and subclasses share it.
     */
    void saveFragment(File file, long fileDuration) throws IOException {
        RecorderDataManager.putFile(mTaskId, mConfig.getFormat().getExtension(), file, fileDuration, mState.getState());
        notifyRecordData();
    }

    void notifyRecordData() {
        // Re-reads the stored data so the listener sees all fragments so far, then overrides the
        // stored state with the live one.
        if (mOnRecordListener != null) {
            RecorderData infoData = RecorderDataManager.getRecorderData(mTaskId);
            infoData.setState(mState.getState());
            mOnRecordListener.onRecordData(infoData);
        }
    }

    public enum RecordState {
        IDLE(0), RECORDING(1), PAUSE(2), STOP(3);

        private int state;

        public int getState() {
            return state;
        }

        RecordState(int state) {
            this.state = state;
        }
    }

    public interface onRecordListener {
        void onRecordData(RecorderData infoData);

        void onError(String msg);
    }

    private class AudioRecordThread extends Thread {
        /**
         * Both fields are set when the thread object is built, so the config must already be set.
         * The size from getMinBufferSize is also used as the chunk size for each read.
         */
        private int minBufferSize = AudioRecord.getMinBufferSize(mConfig.getSampleRate(), mConfig.getNumberOfChannels(), mConfig.getEncodingConfig());
        private AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mConfig.getSampleRate(), mConfig.getNumberOfChannels(), mConfig.getEncodingConfig(), minBufferSize);

        @Override
        public void run() {
            super.run();
            startPcmRecorder();
        }

        /**
         * 开始录音
         */
        private void startPcmRecorder() {
            FileOutputStream fos = null;
            File file = null;
            // Fragment length in ms. With the default of 600000 and no pause, a new file starts
            // about every ten minutes.
            long splitTime = mConfig.getFragmentDuration();
            try {
                String tmpPcmPath = getTempFilePath();

                file = new File(tmpPcmPath);

                fos = new FileOutputStream(file);
                audioRecord.startRecording();
                byte[] byteBuffer = new byte[minBufferSize];
                int end;
                long lastTime = System.currentTimeMillis();
                long startTime = System.currentTimeMillis();
                // Leaves on pause, stop or the duration limit, or when a newer thread has replaced
                // this one.
                while (mState == RecordState.RECORDING && mRecordThread == this) {
                    end = audioRecord.read(byteBuffer, 0, byteBuffer.length);
                    // Only the count returned by read is written, not the whole buffer.
                    fos.write(byteBuffer, 0, end);
                    fos.flush();
                    long currentTime = System.currentTimeMillis();
                    long fragmentDuration = currentTime - lastTime;
                    // Example: with splitTime 600000, once 600000 ms have passed since lastTime
                    // the file is closed and saved, and writing moves to a new timestamped file.
                    if (fragmentDuration >= splitTime) {
                        fos.close();
                        saveFragment(file, fragmentDuration);
                        lastTime = currentTime;
                        tmpPcmPath = getTempFilePath();

                        file = new File(tmpPcmPath);

                        fos = new FileOutputStream(file);
                    }
                    // Zero means no limit. The limit counts from this thread's startTime, so after
                    // a resume it is measured from the resume.
                    if (mConfig.getLimitDuration() != 0) {
                        if (currentTime - startTime > mConfig.getLimitDuration()) {
                            mState = RecordState.STOP;
                        }
                    }
                }
                audioRecord.release();
                audioRecord = null;
                // The tail fragment runs from the last split to now and is saved even when short.
                // The state stored with it is PAUSE or STOP, depending on what ended the loop.
                long saveTime = System.currentTimeMillis() - lastTime;
                saveFragment(file, saveTime);

            } catch (Exception e) {
                if (mOnRecordListener != null) {
                    mOnRecordListener.onError(e.getMessage());
                }
            } finally {
                // audioRecord is nulled after the normal release, so this release runs only on the
                // exception path.
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
