/*
 * Converts between byte arrays and lower-case hex text, and checks whether a string is hex before
 * it is decoded.
 */
package fox.core.security.smsecurity.util;

public class HexUtil {

    /**
     * True for a non-empty string of an even number of hex digits; false for null.
     */
    public static boolean isHex(String value) {
        if (value == null || value.isEmpty() || value.length() % 2 != 0) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            // Character.digit returns -1 for any character outside 0-9, a-f and A-F, so mixed case
            // passes.
            if (Character.digit(value.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    public static byte[] decodeHex(String hex) {
        // With an odd length the last digit is dropped, and a non-hex pair makes parseInt throw
        // NumberFormatException; "0aff" gives {0x0a, (byte) 0xff}.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String encodeHexStr(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift sign-extends a negative byte, so the mask keeps only the high nibble:
            // (byte) 0xA5 gives "a5".
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
