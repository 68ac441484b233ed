/*
 * The caller sets the stage and crypto object before the dialog is shown. onCreateView reads the
 * stage to wire the buttons, and onResume starts FingerprintUiHelper listening only in the
 * FINGERPRINT stage, with onPause stopping it. The helper reports back through onAuthenticated and
 * onError. Every button and both callbacks end in finish, which lets only the first outcome
 * through to the default EventBus.
 */
package fox.core.finger.view;

import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fox.core.finger.R;
import fox.core.finger.bean.FingerMessageEvent;
import fox.core.finger.utils.FingerprintUiHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * The fingerprint prompt. Its outcome is posted once as a FingerMessageEvent.
 */
@SuppressWarnings("deprecation")
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

    public enum Stage {
        FINGERPRINT, NEW_FINGERPRINT_ENROLLED, PASSWORD
    }

    /**
     * Error codes that onError reports as LOCKED; any other code becomes FAILED.
     */
    private static final int ERROR_LOCKOUT = 7;
    private static final int ERROR_LOCKOUT_PERMANENT = 9;
    private FingerprintManager.CryptoObject cryptoObject;
    private Stage stage = Stage.FINGERPRINT;
    private FingerprintUiHelper uiHelper;
    /**
     * Set by the first finish call and never cleared, so a later button press or helper callback
     * posts nothing more.
     */
    private boolean answered;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the stage, helper and answered flag across configuration changes. Being
        // non-cancelable means back or an outside touch cannot close the dialog without an event.
        setRetainInstance(true);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        ImageView icon = view.findViewById(R.id.fingerprint_icon);
        TextView status = view.findViewById(R.id.fingerprint_status);
        Button second = view.findViewById(R.id.second_dialog_button);
        Button cancel = view.findViewById(R.id.cancel_button);
        uiHelper = new FingerprintUiHelper(getActivity().getSystemService(FingerprintManager.class), icon, status, second, cancel, this);
        // After new fingerprints were enrolled, the only way out is cancel, which reports
        // KEY_CHANGED. The PASSWORD stage wires the same buttons as FINGERPRINT but never starts
        // listening.
        if (stage == Stage.NEW_FINGERPRINT_ENROLLED) {
            status.setText(R.string.finger_exception_touchid);
            second.setVisibility(View.GONE);
            cancel.setOnClickListener(v -> finish(FingerMessageEvent.KEY_CHANGED));
        } else {
            second.setOnClickListener(v -> finish(FingerMessageEvent.USE_PASSWORD));
            cancel.setOnClickListener(v -> finish(FingerMessageEvent.CANCEL));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stage == Stage.FINGERPRINT) {
            uiHelper.startListening(cryptoObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.stopListening();
    }

    @Override
    public void onAuthenticated() {
        finish(FingerMessageEvent.SUCCESS);
    }

    @Override
    public void onError(int code, String msg) {
        finish(code == ERROR_LOCKOUT || code == ERROR_LOCKOUT_PERMANENT ? FingerMessageEvent.LOCKED : FingerMessageEvent.FAILED);
    }

    private void finish(int code) {
        if (answered) {
            return;
        }
        answered = true;
        // Dismiss only while attached; the event below is posted either way, so the outcome is
        // reported even after the fragment was detached.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
        EventBus.getDefault().post(new FingerMessageEvent(code));
    }
}
