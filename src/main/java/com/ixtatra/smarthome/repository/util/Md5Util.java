/*
 * Derives a short hex string from a text's MD5 digest.
 */
package com.ixtatra.smarthome.repository.util;

import java.security.MessageDigest;

public class Md5Util {

    /**
     * 16-character MD5: hex characters 8..24 of the lowercase MD5 of the UTF-8 bytes.
     */
    public static String Md5_16(String s) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 4; i < 12; i++) {
                // & 0xff widens the signed byte to 0..255, so byte -1 prints as ff.
                sb.append(String.format("%02x", b[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Digest or encoding errors, and a null input, leave as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }
}
