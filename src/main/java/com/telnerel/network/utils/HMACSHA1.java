/*
 * Computes the raw 20-byte HMAC-SHA1 digest of a text under a key, both encoded as UTF-8. Any
 * further encoding is left to the caller, and failures propagate as exceptions.
 */
package com.telnerel.network.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSHA1 {

    private static final String MAC_NAME = "HmacSHA1";

    public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) throws Exception {
        Mac mac = Mac.getInstance(MAC_NAME);
        mac.init(new SecretKeySpec(encryptKey.getBytes("UTF-8"), MAC_NAME));
        return mac.doFinal(encryptText.getBytes("UTF-8"));
    }
}
