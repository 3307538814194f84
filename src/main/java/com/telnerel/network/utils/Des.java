/*
 * Encrypts and decrypts text with DES in ECB mode with PKCS5 padding, using a fixed key held in
 * the class. The ciphertext travels as Base64 without line breaks. Both directions obtain a fresh
 * Cipher from cipher() on every call, and both catch every exception and return an empty string
 * instead.
 */
package com.telnerel.network.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES（ECB/PKCS5Padding，Base64）加解密，与服务端共用同一密钥
 */
public class Des {

    private static final String KEY = "TelneRel";

    public static String pwdEncrypt(String data) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String pwdDecrypt(String data) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec takes the first 8 bytes of the UTF-8 key. A shorter key throws, and callers
        // turn that into an empty string.
        cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
        return cipher;
    }
}
