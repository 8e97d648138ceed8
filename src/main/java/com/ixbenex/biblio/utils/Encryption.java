/*
 * Turns Base64 AES ciphertext back into UTF-8 text, using either the built-in key or a key the
 * caller passes in. The one-argument form only forwards its input to the two-argument form.
 */
package com.ixbenex.biblio.utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    private static final byte[] BUILT_IN_KEY = "BiblioDefaultKey".getBytes(StandardCharsets.US_ASCII);

    public static String decrypt(String encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return decrypt(encrypted, BUILT_IN_KEY);
    }

    /**
     * The key must be 16, 24 or 32 bytes for AES, or init throws InvalidKeyException; a wrong key
     * of valid length usually surfaces as BadPaddingException from doFinal.
     */
    public static String decrypt(String encrypted, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The MIME decoder ignores line breaks and other non-Base64 characters, so ciphertext
        // wrapped across lines in a configuration file still decodes.
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }
}
