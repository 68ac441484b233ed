/*
 * Runs fingerprint verification backed by an AES key in the Android keystore and reports each
 * outcome through an IFingerCallBack. fingerPrintVerification checks device support, subscribes to
 * EventBus, lazily builds the keystore, key generator and ciphers, and creates the key if none is
 * recorded. It then initializes the cipher and shows a dialog fragment whose stage depends on that
 * result. The dialog's outcome comes back as a FingerMessageEvent to onMessageEvent, which maps it
 * to a callback code. A HAS_FINGER_KEY flag in PreferencesUtil records whether the key exists, and
 * updateTouchId clears it so the next verification generates a new key.
 */
package fox.core.finger;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

import fox.core.Platform;
import fox.core.cons.GlobalCode.BridgeCode;
import fox.core.cons.GlobalCode.FingerCode;
import fox.core.finger.bean.FingerMessageEvent;
import fox.core.finger.view.FingerprintAuthenticationDialogFragment;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;
import fox.core.util.ResourseUtil;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FingerPrintManager {
    private final Class TAG = FingerPrintManager.class;

    /**
     * Shared instance handed out by getInstance; the constructor is public, so separately built
     * instances would each keep their own key store, ciphers and callback.
     */
    private static FingerPrintManager mInstance = null;
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private SharedPreferences mSharedPreferences;
    private final String DEFAULT_KEY_NAME = "default_key";
    //认证回调
    private IFingerCallBack iFingerCallBack;
    private final String DIALOG_FRAGMENT_TAG = "myFragment";
    /**
     * defaultCipher is the one initialized in initCipher and handed to the dialog as its
     * CryptoObject.
     */
    private Cipher defaultCipher;
    private Cipher cipherNotInvalidated;
    /**
     * Set by createKey when key generation throws; fingerPrintVerification reads it to stop early,
     * because the failure has already been reported to the callback.
     */
    private boolean createKeyFailed;

    public FingerPrintManager() {
    }

    /**
     * Creates the instance on first use and returns that same one on later calls.
     */
    public static FingerPrintManager getInstance() {
        if (mInstance == null) {
            synchronized (FingerPrintManager.class) {
                mInstance = new FingerPrintManager();
            }
        }
        return mInstance;
    }

    /**
     * The callback must be stored first because supportFingerprint and createKey report failures
     * through it. When the device check fails nothing more happens here, since supportFingerprint
     * has already called onFaild.
     */
    public void fingerPrintVerification(IFingerCallBack callBack) {
        iFingerCallBack = callBack;
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Platform.getInstance().getContext());
        }
        if (supportFingerprint()) {
            registerEventBuss();
            init(Platform.getInstance().getContext());
            createKey(DEFAULT_KEY_NAME, false);
            if (createKeyFailed) {
                return;
            }
            // Stays -1 only if initCipher is skipped, but supportFingerprint has already returned
            // false below API 23. So initCipher runs here and returns 0 (ready), 1 (key
            // invalidated by newly enrolled fingerprints) or -1 (other keystore or cipher error).
            int initResult = -1;
            if (Build.VERSION.SDK_INT >= 23) {
                initResult = initCipher(defaultCipher, DEFAULT_KEY_NAME);
            }
            LogHelper.info(FingerPrintManager.class, "  initCiphper result "+initResult);
            if (initResult == 0) {
                FingerprintAuthenticationDialogFragment fragment
                        = new FingerprintAuthenticationDialogFragment();
                if (Build.VERSION.SDK_INT >= 23) {
                    fragment.setCryptoObject(new FingerprintManager
                            .CryptoObject(defaultCipher));
                }
                // The stored preference chooses between the fingerprint and password stages; it
                // defaults to true, so with no stored value the dialog opens in the fingerprint
                // stage.
                boolean useFingerprintPreference = mSharedPreferences
                        .getBoolean(Platform.getInstance().getContext()
                                        .getString(R.string.use_fingerprint_to_authenticate_key),
                                true);
                if (useFingerprintPreference) {
                    fragment.setStage(
                            FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT);
                } else {
                    fragment.setStage(
                            FingerprintAuthenticationDialogFragment.Stage.PASSWORD);
                }
                // The dialog is attached to the top activity's fragment manager; its result
                // returns through EventBus to onMessageEvent, not as a return value.
                fragment.show(Platform.getInstance().getTopRecordActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG);
            } else if (initResult == 1) {
                //KeyPermanentlyInvalidatedException  情况处理
                callBack.onFaild(FingerCode.FINGER_CHANGED, FingerCode.getMsgByCode(FingerCode.FINGER_CHANGED));
            } else {
                //初始化失败
                FingerprintAuthenticationDialogFragment fragment
                        = new FingerprintAuthenticationDialogFragment();
                // On any other init error the dialog still opens, in the new-fingerprint-enrolled
                // stage, carrying the cipher whose initialization failed.
                if (Build.VERSION.SDK_INT >= 23) {
                    fragment.setCryptoObject(new FingerprintManager
                            .CryptoObject(defaultCipher));
                }
                fragment.setStage(
                        FingerprintAuthenticationDialogFragment.Stage.NEW_FINGERPRINT_ENROLLED);
                fragment.show(Platform.getInstance().getTopRecordActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG);
            }
        }
    }

    /**
     * Clears HAS_FINGER_KEY so the next createKey call with invalidatedByBiometricEnrollment false
     * generates a fresh key instead of returning early. Success is reported at once; on an
     * unsupported device only supportFingerprint's failure is reported.
     */
    public void updateTouchId(IFingerCallBack callBack) {
        iFingerCallBack = callBack;
        if (supportFingerprint()) {
            PreferencesUtil.getInstance().saveParam("HAS_FINGER_KEY", false);
            callBack.onSuccess(FingerCode.FINGER_OK, FingerCode.getMsgByCode(FingerCode.FINGER_OK));
        }
    }

    /**
     * Reports only whether fingerprint hardware exists on API 23 or higher; unlike
     * supportFingerprint it checks neither the secure lock screen nor enrolled fingerprints, and
     * it calls no callback.
     */
    public boolean hasFingerPrint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        KeyguardManager keyguardManager = Platform.getInstance().getContext().getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = Platform.getInstance().getContext().getSystemService(FingerprintManager.class);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            return false;
        }
        return true;
    }

    /**
     * True when the package manager lists the face biometrics system feature.
     */
    public boolean hasFaceId(){
        if(Platform.getInstance().getContext().getPackageManager().hasSystemFeature("android.hardware.biometrics.face")){
            return true;
        }
        return false;
    }

    /**
     * 判断指纹
     *
     * @return
     */
    private boolean supportFingerprint() {
        // Checks run in this order: API level, hardware, secure lock screen, then enrolled
        // fingerprints. The first one that fails sends its own code to the current callback, so
        // the callback field must already be set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            iFingerCallBack.onFaild(FingerCode.FINGER_OTHER, ResourseUtil.getStringById(R.string.finger_exception_low_version));
            return false;
        }
        KeyguardManager keyguardManager = Platform.getInstance().getContext().getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = Platform.getInstance().getContext().getSystemService(FingerprintManager.class);
        //设备没有指纹硬件时返回false
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            iFingerCallBack.onFaild(FingerCode.FINGER_NOT_SUPPORT, ResourseUtil.getStringById(R.string.finger_exception_device_support));
            return false;
        }
        if (!keyguardManager.isKeyguardSecure()) {
            iFingerCallBack.onFaild(FingerCode.FINGER_NO_PWD, ResourseUtil.getStringById(R.string.finger_exception_lock_screen));
            return false;
        }
        //如果用户在系统“设置”中具有Touch Id安全功能且至少录制一个手指，则返回true
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            iFingerCallBack.onFaild(FingerCode.FINGER_TOUCHID_NOREGISTER, ResourseUtil.getStringById(R.string.finger_exception_touchid));
            return false;
        }
        return true;
    }

    /**
     * Creates each keystore object only while it is still null, so repeated verifications reuse
     * them; a missing provider or algorithm throws a RuntimeException instead of reaching the
     * callback.
     */
    private void init(Context context) {
        if (mKeyStore == null) {
            try {
                mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (KeyStoreException e) {
                throw new RuntimeException("Failed to get an instance of KeyStore", e);
            }
        }
        if (mKeyGenerator == null) {
            try {
                mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
            }
        }
        // Both ciphers are recreated when either one is null.
        if (defaultCipher == null || cipherNotInvalidated == null) {
            try {
                String transformation = KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;
                defaultCipher = Cipher.getInstance(transformation);
                cipherNotInvalidated = Cipher.getInstance(transformation);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new RuntimeException("Failed to get an instance of Cipher", e);
            }
        }
    }

    /**
     * 建立秘钥
     *
     * @param keyName
     * @param invalidatedByBiometricEnrollment
     */
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        // Reset first so a failure from an earlier call does not block this one.
        createKeyFailed = false;
        try {
            // The AndroidKeyStore is opened by loading it with a null parameter before any lookup.
            mKeyStore.load(null);
            // Skips generation when the flag says a key already exists, unless the caller asks for
            // regeneration. fingerPrintVerification and onMessageEvent both pass false, so a key
            // is generated only when the flag is false, as on first use or after updateTouchId.
            if ((boolean) PreferencesUtil.getInstance().init(Platform.getInstance().getContext()).getParam("HAS_FINGER_KEY", false) && !invalidatedByBiometricEnrollment) {
                return;
            }
            KeyGenParameterSpec.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder = new KeyGenParameterSpec.Builder(keyName,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        // Require the user to authenticate with a fingerprint to authorize every use
                        // of the key
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7);
            }
            // From API 24 the key is invalidated when new biometrics are enrolled; this later
            // surfaces in initCipher as KeyPermanentlyInvalidatedException and result 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && builder != null) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && builder != null) {
                mKeyGenerator.init(builder.build());
            }
            mKeyGenerator.generateKey();
            // The flag is saved only after generation succeeds, so a throwing generation leaves it
            // unchanged.
            PreferencesUtil.getInstance().saveParam("HAS_FINGER_KEY", true);
        } catch (NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException e) {
            // Errors are reported to the callback, not thrown; the caller checks createKeyFailed
            // and stops before initCipher.
            createKeyFailed = true;
            iFingerCallBack.onFaild(FingerCode.FINGER_OTHER, e.getMessage());
        }
    }

    /**
     * 初始化Cipher
     *
     * @param cipher
     * @param keyName
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private int initCipher(Cipher cipher, String keyName) {
        // Returns a status code instead of throwing. It gives 0 when the cipher is ready to
        // encrypt with the stored key, 1 when the key was invalidated by enrollment changes, and
        // -1 for any other keystore or key error.
        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            mKeyStore.getCertificateChain(keyName);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return 0;
        } catch (KeyPermanentlyInvalidatedException e) {
            //检测到在安全设置屏幕中添加了新的指纹
            return 1;
        } catch (KeyStoreException
                | CertificateException
                | UnrecoverableKeyException
                | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 订阅指纹结果
     */
    private void registerEventBuss() {
        // Unregistering before registering keeps a repeated verification from registering this
        // subscriber twice, which EventBus rejects.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Receives the dialog outcome on the main thread and maps its code: -1 and 2 both report a
     * general cancel, 0 an authorization failure, 1 success, 3 a switch to password, 4 a lockout.
     * Any other code is ignored. Each result goes to whichever callback the latest verification or
     * update call stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FingerMessageEvent data) {
        LogHelper.info(TAG, "finger recognize back onMessageEvent data " + data.toString());
        if (data.code == -1) {
            //主动取消
            iFingerCallBack.onFaild(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL));
        } else if (data.code == 0) {
            //验证失败
            iFingerCallBack.onFaild(FingerCode.FINGER_AUTHORIZATION_FAILD, FingerCode.getMsgByCode(FingerCode.FINGER_AUTHORIZATION_FAILD));
        } else if (data.code == 1) {
            //验证成功
            iFingerCallBack.onSuccess(FingerCode.FINGER_OK, FingerCode.getMsgByCode(FingerCode.FINGER_OK));
        } else if (data.code == 2) {
            iFingerCallBack.onFaild(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL));
            // After reporting cancel it calls createKey again; while HAS_FINGER_KEY is true, that
            // call returns without generating a key.
            createKey(DEFAULT_KEY_NAME, false);
        } else if (data.code == 3) {
            //去输入密码
            iFingerCallBack.onFaild(FingerCode.FINGER_ENTER_PWD, FingerCode.getMsgByCode(FingerCode.FINGER_ENTER_PWD));
        } else if (data.code == 4) {
            //用户锁定系统
            iFingerCallBack.onFaild(FingerCode.FINGER_LOCK_EXCEPTION, FingerCode.getMsgByCode(FingerCode.FINGER_LOCK_EXCEPTION));

        }
    }
}
