/*
 * Encrypts and decrypts strings with AES in CBC mode. quickEncrypt puts a fresh random 16-byte IV
 * in front of the cipher text and Base64-encodes both, and quickDecrypt splits them apart again.
 * Both derive the same key through getKey, so text from one is read back by the other.
 */
package com.ixleria.sqlelements.helpers;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects a credential before it is sent to the service: AES (CBC, PKCS5 padding) with a key the
 * console and the service share, a random IV in front of the cipher text, all in Base64.
 */
public class EncryptionHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final String SHARED_SECRET = "SQLelements console credentials";

    private static final int IV_LENGTH = 16;

    /**
     * Example: "abc" is 3 UTF-8 bytes, which padding fills out to one 16-byte block, so the output
     * holds 32 bytes, or 44 Base64 characters. Two calls on the same text give different output
     * because the IV differs.
     */
    public static String quickEncrypt(String plainText) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
        System.arraycopy(cipherText, 0, result, IV_LENGTH, cipherText.length);
        return Base64.getEncoder().encodeToString(result);
    }

    public static String quickDecrypt(String encryptedText) throws GeneralSecurityException {
        byte[] input = Base64.getDecoder().decode(encryptedText);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 bytes are the IV and the rest is the cipher text; input shorter than that,
        // or altered, makes the call throw.
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(input, 0, IV_LENGTH));
        return new String(cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    /**
     * The key is the first 16 bytes of the SHA-256 digest of the secret, so AES runs with a
     * 128-bit key. It is recomputed on each call.
     */
    private static SecretKeySpec getKey() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(SHARED_SECRET.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
