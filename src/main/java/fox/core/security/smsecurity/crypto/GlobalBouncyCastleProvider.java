package fox.core.security.smsecurity.crypto;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;

/**
 * The BouncyCastle provider that the crypto classes use, unless it is switched off.
 */
public enum GlobalBouncyCastleProvider {
    INSTANCE;

    private static boolean useBouncyCastle = true;
    private final Provider provider = new BouncyCastleProvider();

    public Provider getProvider() {
        return useBouncyCastle ? provider : null;
    }

    public static void setUseBouncyCastle(boolean use) {
        useBouncyCastle = use;
    }
}
