/*
 * Hashes text as UTF-8 with MD5 and returns the 32-character lowercase hex digest; String.valueOf
 * makes null text hash as "null".
 */
package com.selrotix.lib.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

  public static String md5Hex(String text) throws UnsupportedEncodingException,
      NoSuchAlgorithmException {

    MessageDigest digest = MessageDigest.getInstance("MD5");
    digest.update(String.valueOf(text).getBytes("UTF-8"));
    byte[] md5Bytes = digest.digest();

    StringBuilder hexString = new StringBuilder();
    for (int i = 0; i < md5Bytes.length; i++) {
      // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, keeping the
      // zero pad: 0x0a becomes "10a", then "0a".
      hexString.append(Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1));
    }

    return hexString.toString();
  }
}
