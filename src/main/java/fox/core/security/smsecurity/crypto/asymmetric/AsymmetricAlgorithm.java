/*
 * Asymmetric algorithms paired with the JCA name or transformation that getValue returns.
 */
package fox.core.security.smsecurity.crypto.asymmetric;

public enum AsymmetricAlgorithm {
    RSA("RSA"),
    RSA_ECB_PKCS1("RSA/ECB/PKCS1Padding"),
    RSA_None("RSA/None/NoPadding"),
    EC("EC");

    private final String value;

    AsymmetricAlgorithm(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
