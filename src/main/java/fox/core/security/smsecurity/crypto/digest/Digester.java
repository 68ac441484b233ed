/*
 * Keeps one MessageDigest, created by SecureUtil for the named algorithm, and hex-encodes each
 * finished digest of a string, stream or file. All calls reuse that single digest state without
 * synchronization, so one Digester must be used by one thread at a time.
 */
package fox.core.security.smsecurity.crypto.digest;

import fox.core.security.smsecurity.crypto.SecureUtil;
import fox.core.security.smsecurity.util.HexUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest whose results are lowercase hex.
 */
public class Digester {

    private final MessageDigest digest;

    public Digester(DigestAlgorithm algorithm) throws NoSuchAlgorithmException {
        this(algorithm.getValue());
    }

    /**
     * Taking a raw name lets subclasses use algorithms outside the enum.
     */
    protected Digester(String algorithm) throws NoSuchAlgorithmException {
        digest = SecureUtil.createMessageDigest(algorithm);
    }

    public String digestHex(String data) {
        // Resetting discards anything a previous call left behind, such as a stream read that
        // threw midway.
        digest.reset();
        return HexUtil.encodeHexStr(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    public String digestHex(InputStream data) throws IOException {
        digest.reset();
        byte[] buffer = new byte[8192];
        int read;
        // The stream is read to its end but not closed here; the File overload closes its own.
        while ((read = data.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        return HexUtil.encodeHexStr(digest.digest());
    }

    public String digestHex(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return digestHex(in);
        }
    }
}
