/*
 * Padding names, spliced into cipher transformation strings by name.
 */
package fox.core.security.smsecurity.crypto;

/**
 * Cipher paddings.
 */
public enum Padding {
    NoPadding, ZeroPadding, ISO10126Padding, OAEPPadding, PKCS1Padding, PKCS5Padding, SSL3Padding
}
