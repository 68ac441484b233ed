/*
 * Routes audio output through the system AudioManager taken from the platform application context.
 * switchMode matches mode names without regard to case: Phone sends sound to the earpiece in a
 * communication mode, Speaker turns the speakerphone on in normal mode, and any other name leaves
 * routing as it is.
 */
package fox.core.ext.audio.play;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import fox.core.Platform;

public class PlayModeHelper {
    public static final String SPEAKER = "Speaker";
    public static final String PHONE = "Phone";

    /**
     * 播放器模式切换
     *
     * @param mode
     */
    static void switchMode(String mode) {
        if (TextUtils.isEmpty(mode)) {
            return;
        }
        if (PlayModeHelper.PHONE.equalsIgnoreCase(mode)) {
            changeToReceiver();
        } else if (PlayModeHelper.SPEAKER.equalsIgnoreCase(mode)) {
            changeToSpeaker();
        }
    }

    /**
     * 切换到扬声器
     */
    private static void changeToSpeaker() {
        AudioManager aManager = (AudioManager) Platform.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Normal mode is restored first, so switching back from the earpiece mode also leaves the
        // call-style audio mode.
        aManager.setMode(AudioManager.MODE_NORMAL);
        aManager.setSpeakerphoneOn(true);
    }

    /**
     * 切换到耳机
     */
    private static void changeToHeadset() {
        AudioManager aManager = (AudioManager) Platform.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        aManager.setSpeakerphoneOn(false);
    }

    /**
     * 切换至听筒
     */
    private static void changeToReceiver() {
        AudioManager audioManager = (AudioManager) Platform.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        // MODE_IN_COMMUNICATION exists from API level 11, so older releases use MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

}
