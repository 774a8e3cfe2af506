/*
 * Converts UTF-8 strings to and from hex-encoded AES/CBC/PKCS5Padding ciphertext, with the key
 * string's UTF-8 bytes serving as both key and IV. Each call builds a fresh AesCipher, so calls
 * share no cipher state, and an encoding failure returns an empty string.
 */
package com.pelralia.bolebao.crypto;

import com.pelralia.bolebao.util.HexUtils;

import java.io.UnsupportedEncodingException;

/**
 * AES.
 * <p>
 * 使用CBC模式，key的字节同时用作IV.
 */
public final class AesHelper {

    public static String encrypt(final String content, final String key) {
        String data = "";
        try {
            AesCipher cipher = new AesCipher("AES", "CBC/PKCS5Padding");
            // The IV must be set before encrypt, because encrypt hands the parameters to
            // cipher.init.
            cipher.setIv(key.getBytes("UTF-8"));
            data = HexUtils.bytesToHex(cipher.encrypt(content.getBytes("UTF-8"),
                    key.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return data;
    }

    public static String decrypt(final String content, final String key) {
        String data = "";
        try {
            AesCipher cipher = new AesCipher("AES", "CBC/PKCS5Padding");
            cipher.setIv(key.getBytes("UTF-8"));
            data = new String(cipher.decrypt(HexUtils.hexToBytes(content),
                    key.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return data;
    }
}
