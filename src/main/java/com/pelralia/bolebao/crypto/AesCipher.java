/*
 * Wraps one JCA Cipher and one AlgorithmParameters object, built from an algorithm name and an
 * optional mode/padding string. Callers set the IV with setIv first, since encrypt and decrypt
 * both pass the shared parameters into cipher.init along with a key built from raw bytes. Each
 * call then runs doFinal, with an optional CipherHook rewriting the plaintext before encryption
 * and after decryption. Checked exceptions are logged rather than thrown, so a failed doFinal
 * yields null.
 */
package com.pelralia.bolebao.crypto;

import android.util.Log;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES的实现.
 */
public class AesCipher {

    private AlgorithmParameters algParams;
    /**
     * Shared by encrypt and decrypt, and each call re-initialises it, so interleaved calls on one
     * instance overwrite each other's mode and key.
     */
    private Cipher cipher;
    private String algorithm;
    private static final String TAG = "b";
    private CipherHook transformHook;

    public AesCipher(final String algorithm, final String transformation) {
        this.algorithm = algorithm;
        try {
            // On failure algParams stays null and only a message is printed.
            algParams = AlgorithmParameters.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e.getMessage());
        }
        try {
            // For example "AES" and "CBC/PKCS5Padding" give "AES/CBC/PKCS5Padding", while a null
            // transformation leaves the mode and padding to the provider's default for the bare
            // algorithm name.
            final String transform = transformation != null ? algorithm + "/" +
                    transformation : algorithm;
            cipher = Cipher.getInstance(transform);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void setIv(final byte[] iv) {
        AlgorithmParameterSpec algParamSpec = new IvParameterSpec(iv);
        try {
            algParams.init(algParamSpec);
        } catch (InvalidParameterSpecException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public byte[] encrypt(final byte[] in, final byte[] key) {
        // The key bytes are used as given, and cipher.init rejects lengths the algorithm does not
        // accept, such as anything other than 16, 24 or 32 bytes for AES.
        Key algKey = new SecretKeySpec(key, algorithm);

        try {
            // Initialise the cipher object ready for use
            cipher.init(Cipher.ENCRYPT_MODE, algKey, algParams);
        } catch (InvalidKeyException e) {
            Log.e(TAG, e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, e.getMessage());
        }
        // An init failure is only logged, so doFinal still runs on whatever state the cipher had
        // before.
        return finishEncrypt(in);
    }

    private byte[] finishEncrypt(final byte[] in) {
        byte[] ret = null;
        byte[] pre = in;
        if (transformHook != null) {
            // The hook sees the plaintext before padding and encryption, and its output is what
            // gets encrypted.
            pre = transformHook.preEncrypt(in);
        }
        try {
            // Encrypt the input
            ret = cipher.doFinal(pre);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, e.getMessage());
        } catch (BadPaddingException e) {
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    public byte[] decrypt(final byte[] in, final byte[] key) {
        Key algKey = new SecretKeySpec(key, algorithm);

        try {
            cipher.init(Cipher.DECRYPT_MODE, algKey, algParams);
        } catch (InvalidKeyException e) {
            Log.e(TAG, e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, e.getMessage());
        }
        return finishDecrypt(in);
    }

    private byte[] finishDecrypt(final byte[] in) {
        byte[] ret = null;
        byte[] post = null;
        try {
            // Decrypt the ciphertext
            post = cipher.doFinal(in);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, e.getMessage());
        } catch (BadPaddingException e) {
            Log.e(TAG, e.getMessage());
        }
        // Runs even when doFinal failed, so the hook may receive null.
        if (transformHook != null) {
            ret = transformHook.postDecrypt(post);
        } else {
            ret = post;
        }
        return ret;
    }
}
