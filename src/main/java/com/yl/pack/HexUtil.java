/*
 * Converts between hex strings and byte arrays at two characters per byte, and always writes
 * uppercase digits.
 */
package com.yl.pack;

public class HexUtil
{
  protected static byte[] hexToBytes(String data)
  {
    // A trailing odd character is dropped, and non-hex text throws NumberFormatException. For
    // example, "0AFF" gives {10, -1}, because byteValue wraps 255 to -1.
    byte[] bytes = new byte[data.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = Integer.valueOf(data.substring(i * 2, i * 2 + 2), 16).byteValue();
    }
    return bytes;
  }
  
  private static void appendHexByte(StringBuffer buf, byte b) {
    // The shift sign-extends negative bytes, and the mask brings the result back to 0–15. For
    // example, -1 gives "FF".
    buf.append("0123456789ABCDEF".charAt(b >> 4 & 0xF)).append("0123456789ABCDEF".charAt(b & 0xF));
  }
  
  protected static String bytesToHex(byte[] data) {
    if (data == null) {
      // A null array gives an empty string, not an exception.
      return "";
    }
    StringBuffer buf = new StringBuffer(data.length * 2);
    for (byte b : data) {
      appendHexByte(buf, b);
    }
    return buf.toString();
  }
}
