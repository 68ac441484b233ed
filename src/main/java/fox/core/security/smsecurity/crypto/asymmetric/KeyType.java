/*
 * Chooses the key RSA uses; anything but PrivateKey means public.
 */
package fox.core.security.smsecurity.crypto.asymmetric;

public enum KeyType {
    PublicKey, PrivateKey, SecretKey
}
