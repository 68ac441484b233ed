package fox.core.security.smsecurity.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class KeyUtil {

    /**
     * The given key bytes as a key of the algorithm, or a random key of its default size when
     * they are null.
     */
    public static SecretKey generateKey(String algorithm, byte[] key) throws NoSuchAlgorithmException {
        if (key != null) {
            return new SecretKeySpec(key, algorithm);
        }
        KeyGenerator generator = GlobalBouncyCastleProvider.INSTANCE.getProvider() == null
                ? KeyGenerator.getInstance(algorithm)
                : KeyGenerator.getInstance(algorithm, GlobalBouncyCastleProvider.INSTANCE.getProvider());
        generator.init(128, new SecureRandom());
        return generator.generateKey();
    }
}
