/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as lowercase hex.
 */
package com.raltelix.cheyixing.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class Md5 {

    /**
     * 字符串(UTF-8)的MD5, 32位小写十六进制
     */
    public String getMD5ofStr(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes each byte 0 to 255 and %02x pads it to two digits: -1 gives "ff"
                // and 10 gives "0a", so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
