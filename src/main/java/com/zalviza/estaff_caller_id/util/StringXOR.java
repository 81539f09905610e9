package com.zalviza.estaff_caller_id.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class StringXOR {
    public String Encode(String password, String hashkey, byte hashkeyId) {
        byte salt = (byte) new Random().nextInt(0xFF);
        byte[] key = ins_byte(hashkey.getBytes(), salt);
        byte[] key1 = Md5(key);
        byte[] encryptionKey = key1;
        byte[] pwd = password.getBytes();

        if (pwd.length < 16) {

            byte[] pwd16 = new byte[16];

            System.arraycopy(pwd, 0, pwd16, 0, pwd.length);
            for (int i = pwd.length; i < 16; i++) {
                pwd16[i] = 0;
            }
            pwd = pwd16;

        } else if (pwd.length > 16) {
            byte[] key16 = new byte[pwd.length];
            for (int i = 0; i < pwd.length; i++) {
                key16[i] = key1[(i + 16) % 16];
            }
            encryptionKey = key16;
        }
        pwd = xorWithKey(pwd, encryptionKey);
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

    private byte[] ins_byte(byte[] array, byte enter_byte) {
        byte[] res = new byte[array.length + 1];
        System.arraycopy(array, 0, res, 1, array.length);
        res[0] = enter_byte;
        return res;
    }

    private byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ key[i % key.length]);
        }
        return out;
    }

    public String Decode( String pwd,String hashkey) {
        String cPass;

        byte[] pwd2 = Base64.decode(pwd, Base64.NO_WRAP);
        byte[] pwd3 = new byte[pwd2.length - 2];
        System.arraycopy(pwd2, 2, pwd3, 0, pwd2.length - 2);
        byte userhashkeyId = pwd2[0];
        byte salt = pwd2[1];

        byte[] key = ins_byte(hashkey.getBytes(), salt);
        byte[] key1 = Md5(key);

        byte[] encryptionKey = key1;

        if (pwd3.length > 16) {
            byte[] key16 = new byte[pwd3.length];

            System.arraycopy(key1, 0, key16, 0, 16);

            for (int i = 0; i < pwd3.length; i++) {
                key16[i] = key1[(i + 16) % 16];
            }
            encryptionKey = key16;
        }
        pwd3 = xorWithKey(pwd3, encryptionKey);
        // Encode pads a short password with zero bytes to 16; they are not part of it.
        cPass = new String(pwd3).replaceAll("\0+$", "");
        return cPass;
    }
}
