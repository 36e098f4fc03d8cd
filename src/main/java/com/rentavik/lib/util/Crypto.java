/*
 * Encrypts and decrypts text, so decrypt(key, encrypt(key, text)) gives back the text. Both
 * directions share cipher(), so they agree on how the key is derived and on the provider's default
 * AES mode and padding.
 */
package com.rentavik.lib.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric AES encryption of text; the AES key is the SHA-256 of the given key, so any key,
 * the empty one included, works. The cipher text is Base64.
 */
final class Crypto {

    private static final String ALGORITHM = "AES";

    private Crypto() {
    }

    static String encrypt(String key, String text) throws Exception {
        byte[] result = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
        // NO_WRAP keeps the output on one line, and decrypt reads it with the same flag.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Any failure, such as bad Base64 or a wrong key, is thrown to the caller.
     */
    static String decrypt(String key, String text) throws Exception {
        byte[] result = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(result, "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // SHA-256 always gives 32 bytes, so the key is always an AES-256 key.
        byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, new SecretKeySpec(raw, ALGORITHM));
        return cipher;
    }
}
