/*
 * Digest choices mapped to the standard names Digester passes to SecureUtil.
 */
package fox.core.security.smsecurity.crypto.digest;

public enum DigestAlgorithm {
    MD5("MD5"),
    SHA1("SHA-1"),
    SHA256("SHA-256"),
    SHA384("SHA-384"),
    SHA512("SHA-512");

    private final String value;

    DigestAlgorithm(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
