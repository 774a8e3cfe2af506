/*
 * Computes the MD5 digest of a string's bytes and returns it as 32 lowercase hexadecimal
 * characters, or null for null or empty input or when MD5 is unavailable.
 */
package com.pelralia.bolebao.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 对字符串MD5加密的类
 * 该类已经采用16进制编码方式，可以放在http的uri中
 *
 */
public final class Md5Utils {

    /**
     * 获得传入的字符串的MD5加密
     * @param str 加密之前的字符串
     * @return 加密之后的字符串，调用失败返回null
     */
    public static String toMd5(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error("StringUtil", "Can't encode to md5 string", e);
            return null;
        }

        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // it.
        digest.update(str.getBytes());
        byte[] bytes = digest.digest();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0, index = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            // Each byte gives its high nibble then its low nibble, e.g. 0xAB becomes "ab", so 16
            // digest bytes give 32 characters.
            hexChars[index++] =  hexArray[v >>> 4 & 0x0f];
            hexChars[index++] =  hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
