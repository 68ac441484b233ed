/*
 * Decodes standard Base64 text (A–Z, a–z, 0–9, '+', '/') into bytes, skipping line feed, carriage
 * return, space and tab anywhere in the input. decode passes the full array length to
 * decodeWithLength. That method strips trailing padding, folds each character into a 6-bit
 * accumulator and writes three bytes for every four characters. It then adds the one or two bytes
 * that '=' padding implies, and any other character makes it return null.
 */
package com.baidu.bbalbscesium.codec;

public final class Base64Decoder {
  private static final byte[] ALPHABET = new byte[] {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
      'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a',
      'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
      's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8',
      '9', '+', '/'};

  public static byte[] decode(byte[] input) {
    int len = input.length;
    return decodeWithLength(input, len);
  }

  public static byte[] decodeWithLength(byte[] input, int len) {
    // Capacity is three bytes per four input bytes, whitespace included, so it is never smaller
    // than the decoded size; fewer than four input bytes give an empty array.
    int estimatedOutLen = 3 * (len / 4);
    if (estimatedOutLen == 0) {
      return new byte[0];
    }
    byte[] output = new byte[estimatedOutLen];
    int countPadding = 0;
    // Walk back over trailing whitespace and '=' padding, counting the padding characters
    while (len > 0) {
      // Whitespace between '=' signs is skipped too, so "QQ=\n=" still counts two padding
      // characters and leaves only the two 'Q's to decode.
      byte cur = input[len - 1];
      if ((cur != 10) && (cur != 13) && (cur != 32) && (cur != 9)) {
        if (cur == '=') {
          countPadding++;
        } else {
          break;
        }
      }
      len--;
    }
    int byteCount = 0;
    int outputIdx = 0;
    int bits = 0;
    for (int i = 0; i < len; i++) {
      int j = input[i];
      if ((j != 10) && (j != 13) && (j != 32) && (j != 9)) {
        byte b;
        // Maps each character to its 6-bit value: 'A'..'Z' give 0..25, 'a' (97) minus 71 gives 26,
        // '0' (48) plus 4 gives 52, '+' gives 62 and '/' gives 63.
        if ((j >= 65) && (j <= 90)) {
          b = (byte) (j - 65);
        } else {
          if ((j >= 97) && (j <= 122)) {
            b = (byte) (j - 71);
          } else {
            if ((j >= 48) && (j <= 57)) {
              b = (byte) (j + 4);
            } else {
              if (j == 43) {
                b = 62;
              } else {
                if (j == 47) {
                  b = 63;
                } else {
                  return null;
                }
              }
            }
          }
        }
        bits = bits << 6 | b;
        // Every fourth significant character completes 24 bits, written high byte first; bits
        // keeps growing past 24 bits, but only the low 24 are read.
        if (byteCount % 4 == 3) {
          int firstIdx = (outputIdx++);
          output[firstIdx] = ((byte)((bits & 0xFF0000) >> 16));
          int secondIdx = (outputIdx++);
          output[secondIdx] = ((byte)((bits & 0xFF00) >> 8));
          int thirdIdx = (outputIdx++);
          output[thirdIdx] = ((byte)(bits & 0xFF));
        }
        byteCount++;
      }
    }
    if (countPadding > 0) {
      // Shifting six bits per '=' aligns a partial group as a full 24-bit one: for "QQ==" bits is
      // 1040, and shifted by 12 it becomes 0x410000, giving the single byte 0x41; one '=' yields
      // two bytes.
      bits <<= countPadding * 6;
      output[(outputIdx++)] = ((byte)((bits & 0xFF0000) >> 16));
      if (countPadding == 1) {
        int lastIdx = (outputIdx++);
        output[lastIdx] = ((byte)((bits & 0xFF00) >> 8));
      }
    }
    byte[] out = new byte[outputIdx];
    System.arraycopy(output, 0, out, 0, outputIdx);
    return out;
  }
}
