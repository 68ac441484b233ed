/*
 * Requests and releases audio focus on the music stream, and turns the system's focus changes into
 * two callbacks. setAudioFocusChangeListener stores the listener and requests focus through one
 * shared system listener. That same object is passed when focus is abandoned, so the release
 * matches the request. Every kind of loss, including transient loss and ducking, reaches
 * onLoseFocus, while only a full gain reaches onObtainFocus.
 */
package fox.core.ext.audio;

import android.content.Context;
import android.media.AudioManager;

import fox.core.Platform;

/**
 * 处理AudioManager音频焦点
 */

public class AudioManagerHelper {
    private AudioFocusChangeListener mAudioFocusChangeListener;

    public void setAudioFocusChangeListener(AudioFocusChangeListener mAudioFocusChangeListener) {
        // A null argument does nothing: the previous listener stays in place and no focus request
        // is made.
        if (mAudioFocusChangeListener != null) {
            this.mAudioFocusChangeListener = mAudioFocusChangeListener;
            AudioManager audioManager = (AudioManager) Platform.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Gives the focus back once playing or recording is over, so other apps may sound again.
     */
    public void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) Platform.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(mAudioFocusChange);
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {//短暂失去焦点或失去焦点，都当失去处理
                // The null checks allow focus events that arrive before any listener has been set,
                // which are then dropped.
                if (mAudioFocusChangeListener != null) {
                    mAudioFocusChangeListener.onLoseFocus(focusChange);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (mAudioFocusChangeListener != null) {
                    mAudioFocusChangeListener.onObtainFocus(focusChange);
                }
            }
        }
    };


    public interface AudioFocusChangeListener {
        void onLoseFocus(int code);

        void onObtainFocus(int code);
    }
}
