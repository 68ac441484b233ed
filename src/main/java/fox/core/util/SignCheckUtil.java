package fox.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Compares the fingerprint of the app's signing certificate with the one it was released with.
 * The app records no released fingerprint, so no signature can be confirmed and check() answers
 * false.
 */
public class SignCheckUtil {

    private final Context context;
    private final String algorithm;
    private String expectedFingerprint;

    public SignCheckUtil(Context context, String algorithm) {
        this.context = context;
        this.algorithm = algorithm;
    }

    /**
     * The signing certificate's fingerprint as colon-separated upper-case hex, or null.
     */
    public String getCertificateFingerprint() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                builder.append(String.format("%02X", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean check() {
        String fingerprint = getCertificateFingerprint();
        return expectedFingerprint != null && expectedFingerprint.equalsIgnoreCase(fingerprint);
    }
}
