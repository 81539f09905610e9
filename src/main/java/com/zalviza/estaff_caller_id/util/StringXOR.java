/*
 * Turns a password into a Base64 token by XOR with the MD5 of a salted hash key, with the salt and
 * a key id stored in front of the data. Decode reverses this using the same hash key.
 */
package com.zalviza.estaff_caller_id.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class StringXOR {
    /**
     * Before Base64 the token is laid out as [hashkeyId][salt][XORed password]. A password shorter
     * than 16 bytes is padded with zero bytes to 16, so a 5-byte password becomes 18 bytes, or 24
     * Base64 characters.
     */
    public String Encode(String password, String hashkey, byte hashkeyId) {
        // nextInt(0xFF) returns 0 to 254, and the cast stores that as a signed byte.
        byte salt = (byte) new Random().nextInt(0xFF);
        // The salt byte is placed before the hash-key bytes, and the 16-byte MD5 of that array is
        // the XOR key.
        byte[] key = ins_byte(hashkey.getBytes(), salt);
        byte[] keyHash = Md5(key);
        byte[] encryptionKey = keyHash;
        byte[] pwd = password.getBytes();

        if (pwd.length < 16) {

            byte[] pwd16 = new byte[16];

            System.arraycopy(pwd, 0, pwd16, 0, pwd.length);
            for (int i = pwd.length; i < 16; i++) {
                pwd16[i] = 0;
            }
            pwd = pwd16;

        } else if (pwd.length > 16) {
            // For passwords longer than 16 bytes, (i + 16) % 16 equals i % 16, so the digest is
            // repeated to the password's length. A password of exactly 16 bytes uses the digest as
            // is.
            byte[] key16 = new byte[pwd.length];
            for (int i = 0; i < pwd.length; i++) {
                key16[i] = keyHash[(i + 16) % 16];
            }
            encryptionKey = key16;
        }
        pwd = xorWithKey(pwd, encryptionKey);
        // ins_byte always prepends, so inserting the salt and then the id leaves the id at index 0
        // and the salt at index 1.
        pwd = ins_byte(pwd, salt);
        pwd = ins_byte(pwd, hashkeyId);

        return Base64.encodeToString(pwd, Base64.NO_WRAP);

    }

    private byte[] Md5(byte[] byteStr) {
        try {
            return MessageDigest.getInstance("MD5").digest(byteStr);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] Md5(String str) {
        return Md5(str.getBytes());
    }

    /**
     * Returns a new array one byte longer, with enter_byte at index 0 followed by the input.
     */
    private byte[] ins_byte(byte[] array, byte enter_byte) {
        byte[] res = new byte[array.length + 1];
        System.arraycopy(array, 0, res, 1, array.length);
        res[0] = enter_byte;
        return res;
    }

    /**
     * The key is cycled with i % key.length when it is shorter than the data.
     */
    private byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ key[i % key.length]);
        }
        return out;
    }

    /**
     * Reads the salt from byte 1 and the data from byte 2 onward. If fewer than 2 bytes decode,
     * creating the array throws NegativeArraySizeException.
     */
    public String Decode( String pwd,String hashkey) {
        byte[] decoded = Base64.decode(pwd, Base64.NO_WRAP);
        byte[] pwdBytes = new byte[decoded.length - 2];
        System.arraycopy(decoded, 2, pwdBytes, 0, decoded.length - 2);
        byte userhashkeyId = decoded[0];
        byte salt = decoded[1];

        byte[] key = ins_byte(hashkey.getBytes(), salt);
        byte[] keyHash = Md5(key);

        byte[] encryptionKey = keyHash;

        // Rebuilds the same repeated key that Encode uses for data over 16 bytes. Data of 16 bytes
        // or fewer, including padded passwords, uses the digest directly.
        if (pwdBytes.length > 16) {
            byte[] key16 = new byte[pwdBytes.length];

            System.arraycopy(keyHash, 0, key16, 0, 16);

            for (int i = 0; i < pwdBytes.length; i++) {
                key16[i] = keyHash[(i + 16) % 16];
            }
            encryptionKey = key16;
        }
        pwdBytes = xorWithKey(pwdBytes, encryptionKey);
        // Encode pads a short password with zero bytes to 16; they are not part of it.
        return new String(pwdBytes).replaceAll("\0+$", "");
    }
}
