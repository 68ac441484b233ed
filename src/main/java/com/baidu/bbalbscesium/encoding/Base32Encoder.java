/*
 * Encodes bytes as Base32 text using a 32-character alphabet supplied by the caller. encode walks
 * the input in 5-byte blocks and zero-fills the last block. It splits each block's 40 bits into
 * eight 5-bit indices into the alphabet and keeps only as many characters as the real bytes cover,
 * optionally appending '=' for the rest. Characters can be lowercased before they are written.
 */
package com.baidu.bbalbscesium.encoding;

import java.io.ByteArrayOutputStream;

/**
 * Base32 encoder
 */
public class Base32Encoder {
  private String alphabet;
  private boolean padding;
  private boolean lowerCase;

  /**
   * Constructor
   *
   * @param alphabet        Alphabet of 32 characters
   * @param padding         Whether to append '=' padding
   * @param lowerCase       Whether to lowercase the output characters
   */
  public Base32Encoder(String alphabet, boolean padding, boolean lowerCase) {
    this.alphabet = alphabet;
    this.padding = padding;
    this.lowerCase = lowerCase;
  }

  // Number of padding characters for a block holding the given number of bytes
  private static int charCount(int bytesCount) {
    // Five bytes are 40 bits, or eight characters, and a block with n real bytes needs ceil(8n/5)
    // characters, so the rest are padding: 1 byte needs 2 characters and 6 padding, 3 bytes need 5
    // and 3.
    switch (bytesCount) {
      case 1:
        return 6;
      case 2:
        return 4;
      case 3:
        return 3;
      case 4:
        return 1;
      case 5:
        return 0;
      default:
        return -1;
    }
  }

  /**
   * Encode
   *
   * @param data       Data for encoding
   * @return           String
   */
  public String encode(byte[] data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    // (length + 4) / 5 rounds up, so 6 bytes give two blocks and empty input gives an empty
    // string.
    for (int i = 0; i < (data.length + 4) / 5; ++i) {
      short[] dataBlock = new short[5];
      int[] chars = new int[8];
      // Starts at 5 and drops by one per missing byte, so it ends as the count of real bytes in
      // this block, from 1 to 5 for every block the loop reaches.
      int bitCount = dataBlock.length;
      for (int j = 0; j < 5; ++j) {
        if (i * 5 + j < data.length) {
          dataBlock[j] = (short) (data[i * 5 + j] & 0xff);
        } else {
          dataBlock[j] = 0;
          --bitCount;
        }
      }
      int paddingCount = charCount(bitCount);
      // Each index takes the next 5 bits across byte boundaries, high bits first; for the single
      // byte 0xFF, chars[0] is 31 and chars[1] is 28, and the rest come from the zero fill.
      chars[0] = (byte) ((dataBlock[0] >> 3) & 0x1f);
      chars[1] = (byte) (((dataBlock[0] & 0x07) << 2) | ((dataBlock[1] >> 6) & 0x03));
      chars[2] = (byte) ((dataBlock[1] >> 1) & 0x1f);
      chars[3] = (byte) (((dataBlock[1] & 0x01) << 4) | ((dataBlock[2] >> 4) & 0x0f));
      chars[4] = (byte) (((dataBlock[2] & 0x0f) << 1) | ((dataBlock[3] >> 7) & 0x01));
      chars[5] = (byte) ((dataBlock[3] >> 2) & 0x1f);
      chars[6] = (byte) (((dataBlock[3] & 0x03) << 3) | ((dataBlock[4] >> 5) & 0x07));
      chars[7] = (byte) (dataBlock[4] & 0x1f);

      for (int k = 0; k < chars.length - paddingCount; ++k) {
        // Indices run from 0 to 31, so alphabet must hold at least 32 characters.
        char c = alphabet.charAt(chars[k]);
        c = lowerCase ? Character.toLowerCase(c) : c;
        out.write(c);
      }
      if (padding) {
        for (int k = chars.length - paddingCount; k < chars.length; ++k) {
          out.write('=');
        }
      }
    }

    // write(int) keeps only the low 8 bits of each char, and the String is built with the platform
    // default charset.
    return new String(out.toByteArray());
  }
}
