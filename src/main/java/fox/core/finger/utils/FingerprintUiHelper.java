/*
 * Drives a fingerprint prompt's icon, message text and two buttons from the platform's
 * authentication callbacks, and passes the final outcome to a Callback. startListening checks that
 * sensor hardware exists and a finger is enrolled, then starts authentication with this object as
 * the listener. stopListening cancels the session and marks the cancel as self-made, so the error
 * that follows is ignored. Help and failure events show a warning that a shared runnable turns
 * back into the hint after 1600 ms. Success and unrecoverable errors update the view at once and
 * notify the Callback only after a delay.
 */
package fox.core.finger.utils;

import android.annotation.SuppressLint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fox.core.finger.FingerPrintManager;
import fox.core.finger.R;
import fox.core.util.LogHelper;

/**
 * 新版本指纹辅助API
 * Small helper class to manage text/icon around fingerprint authentication UI.
 */
@SuppressLint("NewApi")
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * Used both for turning a shown warning back into the hint and for delaying the report of an
     * unrecoverable error to the Callback.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    /**
     * Pause between showing the success state and calling onAuthenticated.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1300;

    private final Class TAG = FingerprintUiHelper.class;
    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final Callback mCallback;
    private Button mSecondDialogButton;
    private Button mCancleButton;
    private CancellationSignal mCancellationSignal;
    /**
     * Set just before this object cancels its own session, so the error the platform reports for
     * that cancel reaches neither the UI nor the Callback; cleared on each new start.
     */
    private boolean mSelfCancelled;

    public FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView, Button secondDialogButton, Button cancleButton, Callback callback) {
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
        mSecondDialogButton = secondDialogButton;
        mCancleButton = cancleButton;
    }

    /**
     * 是否支持指纹识别功能
     */
    public boolean isFingerprintAuthAvailable() {
        // Both checks are needed, since hardware may be present with no finger enrolled.
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * 启动指纹识别功能
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Without hardware or an enrolled finger, nothing starts and no callback will fire, so
        // callers must check availability themselves to offer another path.
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager
                .authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
        // Resets the icon to the neutral image, clearing a success or error image left from an
        // earlier session.
        mIcon.setImageResource(R.drawable.ic_fp_40px);
    }

    /**
     * 关闭指纹识别功能
     */
    public void stopListening() {
        // The signal is null when authentication never started or was already stopped, so a
        // repeated call does nothing.
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    /**
     * When an unrecoverable error happened, 停用按钮
     */
    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        if (!mSelfCancelled) {

            // Both buttons are hidden because the session cannot continue after this error.
            mSecondDialogButton.setVisibility(View.GONE);
            mCancleButton.setVisibility(View.GONE);

            showError(errString);
            // Posted on the icon's view so the error text stays visible for 1600 ms before the
            // Callback hears about it.
            mIcon.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onError(errMsgId, (String) errString);
                        }
                    }, ERROR_TIMEOUT_MILLIS);
        }
    }

    /**
     * This is called if something went wrong but fingerprint auth can still proceed. E.g. dirty
     * sensor.
     */
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        String string = String.valueOf(helpString);
        LogHelper.info(FingerPrintManager.class, " onAuthenticationHelp helpMsgId " + helpMsgId + " helpString " + string);
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        LogHelper.info(FingerPrintManager.class, " onAuthenticationFailed");
        showError(mIcon.getResources().getString(R.string.fingerprint_not_recognized));
    }

    /**
     * Shared reset action. It is removed before each repost, so only the countdown of the latest
     * warning runs, and success removes it so the success state is not overwritten.
     */
    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.hint_color, null));
            mErrorTextView.setText(
                    mErrorTextView.getResources().getString(R.string.fingerprint_hint));
            mIcon.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.success_color, null));
        mErrorTextView.setText(
                mErrorTextView.getResources().getString(R.string.fingerprint_success));
        mIcon.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onAuthenticated();
                    }
                },
                SUCCESS_DELAY_MILLIS);
    }

    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.warning_color, null));
        // Removing first restarts the countdown. For two warnings 1000 ms apart, the second stays
        // visible for a full 1600 ms rather than 600.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * 回调类
     */
    public interface Callback {
        void onAuthenticated();

        void onError(int code, String msg);
    }
}
