/*
 * Plays a list of audio files back to back as one task, identified by a task id, through a single
 * shared instance. create caches each file's duration and the total time and size. start builds a
 * MediaPlayer for the current fragment, and each completion releases it and starts the next, until
 * the last fragment stops the task. pause, resume, stop, seekTo and onProgress first check the
 * task id and throw a parameter exception on a mismatch or a wrong state. A DownTimer set through
 * onProgress fires notifyProgress at the chosen interval, and stop reports once more before
 * clearing all task state.
 */
package fox.core.ext.audio.play;

import android.media.MediaPlayer;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obnozo.framework.exception.YUParamsException;

import fox.core.ext.audio.AudioManagerHelper;
import fox.core.ext.audio.play.entity.PlayerData;
import fox.core.ext.audio.utils.DownTimer;
import fox.core.ext.audio.utils.WavUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PlayManager {
    private static final Class TAG = PlayManager.class;
    //    播放器状态
    private volatile PlayState mState = PlayState.IDLE;
    //    媒体播放器
    private MediaPlayer mMediaPlayer;
    //    源路径列表
    private ArrayList<String> mSourceList;
    //    当前播放顺序标识
    private int mCurrentOrder = 0;
    //    定时器
    private DownTimer mDownTimer;
    //　   获取焦点监听
    private AudioManagerHelper.AudioFocusChangeListener mAudioFocusChangeListener = new AudioManagerHelper.AudioFocusChangeListener() {
        @Override
        public void onLoseFocus(int focusChange) {
            try {
                pause(mTaskId);
            } catch (YUParamsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onObtainFocus(int focusChange) {
            try {
                resume(mTaskId);
            } catch (YUParamsException e) {
                e.printStackTrace();
            }
        }
    };
    //    音频焦点
    private final AudioManagerHelper mAudioManagerHelper = new AudioManagerHelper();
    //    回调监听
    private OnProgressListener mOnProgressListener;
    //    播放数据统计
    private PlayerData mPlayerData;
    //    每个片段的时长
    private long[] mDurations;
    //    任务id
    private String mTaskId;
    private String mMode;

    /**********************************************    获取单例    **************************************************/

    private PlayManager() {
    }

    /**
     * PlayManager单例获取接口
     *
     * @return
     */
    public static PlayManager getInstance() {
        // The holder class creates the instance on first access, so every caller shares one player
        // and one task.
        return Singleton.INSTANCE;
    }

    /**
     * 单例对象
     */
    private static class Singleton {
        private static final PlayManager INSTANCE = new PlayManager();
    }

    /**********************************************************************************************/

    /**
     * 创建播放器
     *
     * @param taskId     任务id
     * @param sourceList 音频源文件列表
     * @throws YUParamsException
     */
    public void create(@NonNull String taskId, ArrayList<String> sourceList) throws YUParamsException {
        // Invalid input throws YUParamsException with code 79002 through notifyParamError.
        if (sourceList == null || sourceList.size() < 1 || TextUtils.isEmpty(taskId)) {
            notifyParamError("sourceList or taskId param cannot allow null");
            return;
        }
        // Releasing an earlier player lets create replace a running task without a prior stop; the
        // earlier task's fields are overwritten below.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentOrder = 0;
        mTaskId = taskId;
        mSourceList = sourceList;
        mState = PlayState.IDLE;
        // Sized before cacheFragmentDuration fills it, and the total time below is summed from it.
        mDurations = new long[mSourceList.size()];
        //        预留统计信息
        cacheFragmentDuration();
        mPlayerData = new PlayerData();
        long mTotalTime = getTotalDuration();
        mPlayerData.setTotalTime(mTotalTime);
        long mTotalSize = getTotalSize();
        mPlayerData.setTotalSize(mTotalSize);
        //        获取焦点监听
        mAudioManagerHelper.setAudioFocusChangeListener(mAudioFocusChangeListener);
    }

    /**
     * 开始播放
     *
     * @param mode     Phone:听筒模式
     *                 Speaker:扬声器模式
     */
    public void start(String taskId, String mode) throws YUParamsException {
        // Only the task id given to create is accepted.
        if (!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist player taskId");
            return;
        }

        if (mSourceList == null || mSourceList.size() < 1) {
            return;
        }
        mMode = mode;
        // Routing is switched before the player exists; a mode other than Phone or Speaker leaves
        // routing unchanged.
        PlayModeHelper.switchMode(mMode);
        // A second start replaces the player of the first.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // Playback starts at offset 0 of fragment mCurrentOrder.
        startFragment(mCurrentOrder, 0);
        // If startFragment hit an IOException, stop has already run finish and left mMediaPlayer
        // null, so the state and timer are left alone.
        if (mMediaPlayer == null) {
            return;
        }
        // Set right after prepareAsync, before onPrepared runs, so onPrepared sees PLAYING and
        // starts the player.
        mState = PlayState.PLAYING;
        if (null != mDownTimer) {
            mDownTimer.start();
        }
    }

    /**
     * 开始播放源列表文件
     *
     * @param currentOrder 当前播放音频源文件序列标识
     * @param pos          需要seekTo的位置(毫秒)
     */
    private void startFragment(final int currentOrder, final int pos) {
        try {
            mCurrentOrder = currentOrder;
            // A new player is made per fragment. Callers release the previous one first, as
            // start, onCompletion and seekTo do.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mSourceList.get(currentOrder));
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // pos is an offset inside this fragment in milliseconds, passed by seekTo; 0
                    // means play from the start.
                    if (pos != 0) {
                        mMediaPlayer.seekTo(pos);
                    }
                    // A fragment prepared while paused stays loaded but silent until resume calls
                    // start.
                    if (mState != PlayState.PAUSE) {
                        mMediaPlayer.start();
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The last fragment ends the task through stop, which reports final progress
                    // and clears state; any other fragment moves on to the next index.
                    if (mCurrentOrder == mSourceList.size() - 1) {
                        try {
                            stop(mTaskId);
                        } catch (YUParamsException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        mCurrentOrder++;
                        startFragment(mCurrentOrder, 0);
                    }
                }
            });

        } catch (IOException e) {
            //        停止会清空监听，需先通知错误
            notifyPlayError(e.getMessage());
            // stop also clears the task, so a failing fragment ends the whole list.
            try {
                stop(mTaskId);
            } catch (YUParamsException stopError) {
                stopError.printStackTrace();
            }
            return;
        }
    }

    /**
     * 暂停播放
     */
    public void pause(String taskId) throws YUParamsException {
        if (!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist player taskId");
            return;
        }
        // Pausing is allowed only from PLAYING; IDLE, PAUSE and STOP all throw.
        if (mState != PlayState.PLAYING) {
            notifyParamError("state Exception，current state： " + mState.name());
            return;
        }
        //        已暂停
        mState = PlayState.PAUSE;
        if (null != mDownTimer) {
            mDownTimer.pause();
        }
        if (null != mMediaPlayer) {
            // The player keeps its position, so resume continues from the same point.
            mMediaPlayer.pause();
        }

    }

    /**
     * 继续播放
     */
    public void resume(String taskId) throws YUParamsException {
        if (!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist player taskId");
            return;
        }
        // Resuming is allowed only from PAUSE.
        if (mState != PlayState.PAUSE) {
            notifyParamError("state Exception，current state： " + mState.name());
            return;
        }
        mState = PlayState.PLAYING;
        if (null != mMediaPlayer) {
            mMediaPlayer.start();
        }
        if (null != mDownTimer) {
            mDownTimer.resume();
        }
    }

    /**
     * 停止播放
     */
    public void stop(String taskId) throws YUParamsException {
        if (!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist player taskId");
            return;
        }
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        // STOP is set before notifyProgress so it reports the whole current fragment as played
        // instead of reading the released player.
        mState = PlayState.STOP;
        if (null != mDownTimer) {
            mDownTimer.cancel();
        }
        //        通知回调
        notifyProgress();
        finish();
    }

    /**
     * 获取当前实时播放数据
     *
     * @return 实体类
     */
    public PlayerData getCurrentPlayerData() {
        //        通知进度
        notifyProgress();
        // Also pushes the data to the listener if one is set; returns null before create or after
        // stop, because finish clears mPlayerData.
        return mPlayerData;
    }

    /**
     * 实时监听播放进度
     *
     * @param duration 时间间隔(大于等于1000毫秒)
     * @param listener 进度通知监听
     */
    public void onProgress(String taskId, long duration, OnProgressListener listener) throws YUParamsException {
        if (!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist player taskId");
            return;
        }
        // Intervals under one second are rejected.
        if (duration < 1000L) {
            notifyParamError("duration need >= 1000");
            return;
        }
        mOnProgressListener = listener;
        // Without a created task there is no total time to run the timer over, so only the
        // listener is kept.
        if (mPlayerData == null) {
            return;
        }
        mDownTimer = new DownTimer();
        // The timer runs over the total time of all fragments and calls notifyProgress every
        // duration milliseconds.
        mDownTimer.setTotalTime(mPlayerData.getTotalTime());
        mDownTimer.setIntervalTime(duration);
        mDownTimer.setTimerLiener(new DownTimer.TimeListener() {
            @Override
            public void onInterval(long l) {
                notifyProgress();
            }

            @Override
            public void onFinish() {
            }
        });
        // If playback has not begun yet, start starts this timer later.
        if (mState == PlayState.PLAYING) {
            mDownTimer.start();
        }
    }

    /**
     * Seeks to specified time position.
     *
     * @param taskId
     * @param position new position
     * @throws YUParamsException
     */
    public void seekTo(String taskId, int position) throws YUParamsException {
        if (!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist player taskId");
            return;
        }
        if (mState == PlayState.IDLE) {
            notifyParamError("state Exception，current state： " + mState.name());
            return;
        }
        if (mPlayerData == null) {
            notifyParamError("PlayerData is null error");
            return;
        }
        // position is in milliseconds over the whole list, and the total time itself is allowed.
        if (position < 0 || position > mPlayerData.getTotalTime()) {
            notifyParamError("position need <= totalTime" + ":" + mPlayerData.getTotalTime());
            return;
        }
        //        定位所在片段及片段内的位置
        int str = 0;
        if (mDurations != null && mDurations.length > 0) {
            int i = 0;
            long totalTime = 0;
            for (; i < mDurations.length; i++) {
                totalTime = mDurations[i];
                if (position < totalTime) {
                    str = i;
                    break;
                }
                position = (int) (position - totalTime);
                str = i;
            }
            // Running through every fragment means position equalled the total time, so the task
            // is stopped instead of seeking.
            if (i == mDurations.length) {
                stop(taskId);
                return;
            }
        }
        //        停止播放当前播放器
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The state is left as is: under PAUSE the new fragment loads without starting, under
        // PLAYING it starts at the offset.
        startFragment(str, position);
    }

    /**
     * 置空操作
     */
    private void finish() {
        // Returns the manager to IDLE with no task, so any later call with the old id fails the
        // task-id check.
        mAudioManagerHelper.abandonAudioFocus();
        mDownTimer = null;
        mMediaPlayer = null;
        mSourceList = null;
        mOnProgressListener = null;
        mPlayerData = null;
        mDurations = null;
        mTaskId = null;
        mCurrentOrder = 0;
        mState = PlayState.IDLE;
    }

    /**
     * 回调进度信息
     */
    private void notifyProgress() {
        // Nothing is reported before create, after stop, or without a listener.
        if (mOnProgressListener == null || mPlayerData == null || mMediaPlayer == null) {
            return;
        }
        //        已播放的时间
        long seek;
        // After stop the player has been released, so the current fragment's full length counts as
        // played.
        if (mState == PlayState.STOP) {
            seek = mDurations[mCurrentOrder];
        } else {
            seek = mMediaPlayer.getCurrentPosition();
        }
        // Adds the lengths of earlier fragments; with durations [3000, 5000], order 1 and player
        // position 1200, seek is 4200.
        if (mDurations != null && mDurations.length > 0) {
            for (int index = 0; index < mCurrentOrder; index++) {
                seek = seek + mDurations[index];
            }
        }
        mPlayerData.setSeek(seek);
        mPlayerData.setState(mState.getState());
        mOnProgressListener.onProgress(mPlayerData);
    }

    /**
     * 获取音频源文件文件总计文件大小
     *
     * @return
     */
    private long getTotalSize() {
        long totalSize = 0;
        if (mSourceList == null || mSourceList.isEmpty()) {
            return totalSize;
        }
        for (String fileName : mSourceList) {
            File mFile = new File(fileName);
            // File.length gives 0 for a missing file, so such a path adds nothing to the size.
            totalSize += mFile.length();
        }
        return totalSize;
    }

    /**
     * 预留每段音频源文件的时长
     */
    private void cacheFragmentDuration() {
        if (mSourceList == null || mSourceList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mSourceList.size(); i++) {
            long duration = WavUtils.getWavDuration(mSourceList.get(i));
            mDurations[i] = duration;
        }
    }

    /**
     * 获取总计时长
     *
     * @return
     */
    private long getTotalDuration() {
        long totalDuration = 0;
        if (null != mDurations && mDurations.length > 0) {
            for (int i = 0; i < mDurations.length; i++) {
                totalDuration = totalDuration + mDurations[i];
            }
        }
        return totalDuration;
    }

    /**
     * 播放状态
     */
    public enum PlayState {
        /**
         * The numeric values are what notifyProgress reports through PlayerData.setState.
         */
        IDLE(0),//缺省
        PLAYING(1),//播放中
        PAUSE(2),//已暂停
        STOP(3)//播放完成或停止
        ;
        private int state;

        public int getState() {
            return state;
        }

        PlayState(int state) {
            this.state = state;
        }
    }

    //   参数异常
    private void notifyParamError(String msg) throws YUParamsException {
        // Always throws, so the callers' following return statements are not reached.
        throw new YUParamsException("79002", msg);
    }

    //    正常播放错误
    private void notifyPlayError(String msg) {
        if (mOnProgressListener != null) {
            // Playback errors use code 79004 and reach only a listener registered through
            // onProgress.
            mOnProgressListener.onError("79004", msg);
        }
    }

    /**
     * 进度回调监听
     */
    public interface OnProgressListener {
        /**
         * 播放进度
         *
         * @param data
         */
        void onProgress(PlayerData data);

        /**
         * 播放异常
         *
         * @param code
         * @param msg
         */
        void onError(String code, String msg);
    }


}
