/*
 * Turns plain bytes into cipher bytes; any failure is thrown.
 */
package fox.core.security;

public interface ICipher {

    byte[] encrypt(byte[] data) throws Exception;
}
