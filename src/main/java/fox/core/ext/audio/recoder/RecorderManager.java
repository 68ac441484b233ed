/*
 * Process-wide singleton that drives one recording task at a time. create picks a WAV or PCM
 * recorder from the config, and start, pause, resume and stop act on it only when given the same
 * task id. Recorder events go to the registered listener, and a report with STOP state tears the
 * task down. Losing audio focus pauses the recorder and regaining it resumes. Bad ids or states
 * are reported by throwing YUParamsException with code 79002.
 */
package fox.core.ext.audio.recoder;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obnozo.framework.exception.YUParamsException;

import fox.core.ext.audio.AudioManagerHelper;
import fox.core.ext.audio.recoder.entity.RecorderData;

public class RecorderManager {

    private static final Class TAG = RecorderManager.class;

    private onRecordListener mOnRecordListener;
    private BaseRecord mRecord;
    private String mTaskId;
    private final AudioManagerHelper mAudioManagerHelper = new AudioManagerHelper();
    /**
     * The focus callbacks call the recorder directly, skipping the state checks that pause and
     * resume apply below.
     */
    private AudioManagerHelper.AudioFocusChangeListener mAudioFocusChangeListener = new AudioManagerHelper.AudioFocusChangeListener() {

        @Override
        public void onLoseFocus(int focusChange) {
            if (mRecord != null) {
                mRecord.pause();
            }
        }

        @Override
        public void onObtainFocus(int focusChange) {
            if (mRecord != null) {
                mRecord.resume();
            }
        }
    };

    private RecorderManager() {
    }

    public static RecorderManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built once, on the first getInstance call, through class
     * initialization.
     */
    private static class Singleton {
        private static final RecorderManager INSTANCE = new RecorderManager();
    }

    /**
     * Replaces any previous recorder and task id, while a listener set earlier through
     * onRecordListener is kept.
     */
    public void create(@NonNull String taskId, @NonNull RecordConfig config) throws YUParamsException {
        if (config == null || TextUtils.isEmpty(taskId)) {
            notifyParamError("RecordConfig or taskId param cannot allow null");
            return;
        }

        this.mTaskId = taskId;
        switch (config.getFormat()) {
            case WAV:
                mRecord = new WavRecord();
                break;
            case PCM:
                mRecord = new PcmRecord();
                break;
        }
        // Wraps the recorder's callbacks, which may run on the worker thread.
        mRecord.setOnRecordListener(new BaseRecord.onRecordListener() {
            @Override
            public void onRecordData(RecorderData infoData) {
                if (mOnRecordListener != null) {
                    mOnRecordListener.onRecordData(infoData);
                }
                // The STOP check reads the live state, so a fragment saved at a split or a pause
                // does not end the task.
                if (infoData != null && mRecord.getState() == BaseRecord.RecordState.STOP) {
                    finish();
                }
            }

            @Override
            public void onError(String msg) {
                if (mOnRecordListener != null) {
                    // Recorder failures are tagged 79003, separate from the 79002 parameter
                    // errors.
                    mOnRecordListener.onError("79003", msg);
                }
            }
        });
        mRecord.create(taskId, config);

        // 获取音频焦点
        mAudioManagerHelper.setAudioFocusChangeListener(mAudioFocusChangeListener);
    }


    /**
     * 结束录音
     */
    private void finish() {
        // Clears the listener as well, so each new task needs onRecordListener again after create.
        mAudioManagerHelper.abandonAudioFocus();
        mOnRecordListener = null;
        mRecord = null;
        mTaskId = null;
    }


    /**
     * 开始录音
     *
     * @param taskId
     */
    public void start(String taskId) throws YUParamsException {
        if (!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist recorder taskId");
            return;
        }
        // Only IDLE can start. A stopped recorder is not restarted here; create must run again.
        if (mRecord.getState() != BaseRecord.RecordState.IDLE) {
            notifyParamError("state Exception，current state： " + mRecord.getState().name());
            return;
        }
        mRecord.start();
    }

    /**
     * 暂停录音
     *
     * @param taskId
     */
    public void pause(String taskId) throws YUParamsException {
        if (!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist recorder taskId");
            return;
        }
        if (mRecord.getState() != BaseRecord.RecordState.RECORDING) {
            notifyParamError("state Exception，current state： " + mRecord.getState().name());
            return;
        }
        mRecord.pause();
    }


    /**
     * 继续录音
     */
    public void resume(String taskId) throws YUParamsException {
        if (!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist recorder taskId");
            return;
        }
        if (mRecord.getState() != BaseRecord.RecordState.PAUSE) {
            notifyParamError("state Exception，current state： " + mRecord.getState().name());
            return;
        }
        // Only PAUSE can resume, and resuming starts a new fragment file.
        mRecord.resume();
    }

    /**
     * 停止录音
     *
     * @param taskId
     */
    public void stop(String taskId) throws YUParamsException {
        if (!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist recorder taskId");
            return;
        }
        // No state check here. When idle or paused the report comes at once; while recording, the
        // worker reports after its loop ends.
        mRecord.stop();
    }


    /**
     * @param listener 录音监听
     */
    public void onRecordListener(String taskId, onRecordListener listener) throws YUParamsException {
        // Must follow create, because the id is compared with the one create stored.
        if (!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist recorder taskId");
            return;
        }
        this.mOnRecordListener = listener;
    }

    private void notifyParamError(String msg) throws YUParamsException {
        throw new YUParamsException("79002", msg);
    }


    public interface onRecordListener {
        void onRecordData(RecorderData infoData);

        void onError(String errorCode, String errorData);
    }
}
