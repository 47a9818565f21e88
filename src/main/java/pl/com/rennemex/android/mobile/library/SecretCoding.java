/*
 * Converts strings to and from Base64 text wrapped around AES in CBC mode with PKCS5 padding. Both
 * directions use the same key bytes and IV, so decrypt reverses encrypt. Each call builds its own
 * Cipher, so the two methods share no cipher state, and every cryptographic failure is passed on
 * to the caller as a checked exception.
 */
package pl.com.rennemex.android.mobile.library;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecretCoding {
    public static String key = "0123456789abcdef";

    public static String decrypt(String cryptedValue) throws NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are both a zero-filled 16-byte block
        byte[] keyBytes = new byte[16];
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(keyBytes));
        // DEFAULT decoding also reads the single-line NO_WRAP output of encrypt. Input whose
        // length is not a whole number of 16-byte blocks, or whose padding does not check out,
        // throws IllegalBlockSizeException or BadPaddingException.
        byte[] aDecryptedValue = cipher.doFinal(Base64.decode(cryptedValue, Base64.DEFAULT));
        // UTF-8 is used on both sides, so non-ASCII text survives the round trip.
        return new String(aDecryptedValue, StandardCharsets.UTF_8);
    }

    public static String encrypt(String plainText) throws
        NoSuchPaddingException, NoSuchAlgorithmException, UnsupportedEncodingException, BadPaddingException,
        IllegalBlockSizeException, InvalidAlgorithmParameterException, InvalidKeyException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are both a zero-filled 16-byte block
        byte[] keyBytes = new byte[16];
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(keyBytes));
        // Padding always adds 1 to 16 bytes. For example, 5 bytes of text become 16 bytes of
        // ciphertext and 24 Base64 characters, while exactly 16 bytes become 32 bytes and 44
        // characters.
        byte[] anEncryptedValue = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP yields one line with no trailing newline, so the result fits in a single XML
        // element.
        return Base64.encodeToString(anEncryptedValue, Base64.NO_WRAP);
    }
}
