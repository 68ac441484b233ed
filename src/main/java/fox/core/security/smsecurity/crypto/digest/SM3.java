package fox.core.security.smsecurity.crypto.digest;

import java.security.NoSuchAlgorithmException;

/**
 * The SM3 digest (through the BouncyCastle provider).
 */
public class SM3 extends Digester {

    public SM3() throws NoSuchAlgorithmException {
        super("SM3");
    }
}
