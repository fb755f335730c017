/*
 * Encrypts and decrypts strings with AES in ECB mode. The UTF-8 bytes of the key string are used
 * directly as the key, and the ciphertext is carried as Base64 text. Both methods return null on
 * any failure instead of throwing.
 */
package com.midarix.ysfy.net;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {

    private static final String CipherMode = "AES/ECB/PKCS7Padding";

    public static String encrypt(String key, String cleartext) {
        try {
            Cipher cipher = Cipher.getInstance(CipherMode);
            // The key's UTF-8 byte length must be a valid AES key size (16, 24 or 32 bytes);
            // otherwise init throws and the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            byte[] result = cipher.doFinal(cleartext.getBytes("UTF-8"));
            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String key, String cleartext) {
        try {
            byte[] encrypted = Base64.decode(cleartext.getBytes(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(CipherMode);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            byte[] result = cipher.doFinal(encrypted);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }




}
