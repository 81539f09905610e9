/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or "" if MD5 cannot be
 * obtained.
 */
package com.zalviza.estaff_caller_id.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringToHash {

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Masking with 0xFF reads each byte as unsigned, so -1 prints as "ff" rather than a
            // negative number.
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
