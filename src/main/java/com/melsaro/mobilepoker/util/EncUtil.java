/*
 * Builds the log key and encrypts one log entry per call.
 */
package com.melsaro.mobilepoker.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The log file's encryption: AES-256-GCM, keyed by the SHA-256 of a passphrase; one Base64 line of IV and cipher text per entry. */
public class EncUtil {
  private static final int IV_LENGTH = 12;

  public static String buildKey(String passphrase) throws GeneralSecurityException {
    // Any passphrase gives a 32-byte key, the length AES-256 needs; Base64 keeps the key as a
    // string.
    byte[] key = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
    return Base64.encodeToString(key, Base64.NO_WRAP);
  }

  public static String encrypt(String text, String key) throws GeneralSecurityException {
    byte[] iv = new byte[IV_LENGTH];
    // A fresh random IV for each entry, because GCM must never reuse an IV under the same key.
    new SecureRandom().nextBytes(iv);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new GCMParameterSpec(128, iv));
    byte[] plain = text.getBytes(StandardCharsets.UTF_8);
    // Makes room for the IV followed by the cipher text and a 16-byte tag: 5 bytes of text give 12
    // + 5 + 16 = 33 bytes, which is 44 Base64 characters.
    byte[] out = Arrays.copyOf(iv, IV_LENGTH + cipher.getOutputSize(plain.length));
    // Writes after the copied IV, so the output is the IV followed by the cipher text.
    cipher.doFinal(plain, 0, plain.length, out, IV_LENGTH);
    return Base64.encodeToString(out, Base64.NO_WRAP);
  }
}
