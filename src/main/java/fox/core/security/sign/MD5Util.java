/*
 * Hashes a byte array in one call, or a file streamed in 8 KB chunks so it is never loaded whole.
 * Both pass the 16-byte digest to HexUtil for encoding.
 */
package fox.core.security.sign;

import fox.core.security.smsecurity.util.HexUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex characters.
 */
public class MD5Util {

    public static String digestMD5(byte[] data) throws NoSuchAlgorithmException {
        return HexUtil.encodeHexStr(MessageDigest.getInstance("MD5").digest(data));
    }

    public static String digestMD5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of file, and only the bytes actually read are fed to the
            // digest.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        return HexUtil.encodeHexStr(digest.digest());
    }
}
