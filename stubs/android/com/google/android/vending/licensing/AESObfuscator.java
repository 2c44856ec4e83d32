// Stand-in for the Play licensing library's AESObfuscator (licensing service): AES-GCM under a key derived from salt, application id and device id.
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator implements Obfuscator {

    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SecretKey mKey;
    private final SecureRandom mRandom = new SecureRandom();

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The licensing library derives its key the same way but asks for 256 bits, while this
            // stub asks for 128, so AES-128 is used.
            PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 128);
            mKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    /** The key goes in as associated data, so a value only comes back under the key it was stored with. */
    @Override
    public String obfuscate(String original, String key) {
        if (original == null) {
            return null;
        }
        try {
            // A fresh random IV per call makes equal inputs seal differently, unlike the library's
            // fixed-IV CBC output, so neither can read the other's stored values.
            byte[] iv = new byte[IV_LENGTH];
            mRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new GCMParameterSpec(TAG_BITS, iv));
            cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
            byte[] sealed = cipher.doFinal(original.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    @Override
    public String unobfuscate(String obfuscated, String key) throws ValidationException {
        if (obfuscated == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(obfuscated, Base64.NO_WRAP);
            if (data.length <= IV_LENGTH) {
                throw new ValidationException("Too short to be obfuscated data");
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, mKey, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new ValidationException(e.getMessage());
        }
    }
}
