/*
 * Packs long and int values into big-endian byte arrays, reads them back from an offset, and
 * renders bytes as two-digit lower-case hex.
 */
package fox.core.util;

/**
 * Big-endian conversions between numbers and bytes, and hex text.
 */
public class ByteUtil {

    public static String byte2Hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask gives 0..255, so byte -1 prints "ff" rather than a sign-extended value.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    public static byte[] long2byteArray(long value) {
        byte[] bytes = new byte[8];
        // Fills from the last byte backwards, taking the low 8 bits at each step: 0x0102L gives
        // {0,0,0,0,0,0,1,2}.
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public static byte[] int2byteArray(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static long byteArray2Long(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Needs offset + 8 <= bytes.length. The mask stops a negative byte from setting all
            // the higher bits before the OR.
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    public static int byteArray2Int(byte[] bytes, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Needs offset + 4 <= bytes.length, else ArrayIndexOutOfBoundsException is thrown.
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }
}
