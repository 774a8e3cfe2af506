/*
 * Converts between bytes and uppercase two-character hexadecimal text: byteToHex and hexToByte
 * handle one byte, bytesToHexSeparated loops over byteToHex, and hexToBytes splits a string into
 * pairs for hexToByte. The array methods return null for null or empty input.
 */
package com.pelralia.bolebao.util;

import android.text.TextUtils;

/**
 * 16进制工具类
 *
 */
public final class HexUtils {

    // 每个byte转换成16进制
    public static String byteToHex(byte b) {
        // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and "ff" rather than
        // "ffffffff"; values below 16 get a leading zero, e.g. 10 becomes "0A".
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex.toUpperCase();
    }

    // 16进制转换成byte
    public static byte hexToByte(String hex) {
        // parseInt accepts either letter case and the cast keeps the low eight bits, so "FF"
        // parses to 255 and returns -1; non-hex text throws NumberFormatException.
        return (byte) Integer.parseInt(hex, 16);
    }

    /**
     * Bytes转换成16进制字符串
     *
     * @param bytes 字节数组
     * @return 16进制字符串，数组为空时返回null
     */
    public static String bytesToHex(byte[] bytes) {
        return bytesToHexSeparated(bytes, "");
    }

    /**
     * Bytes转换成16进制字符串(指定分割符)
     *
     * @param bytes 字节数组
     * @param separated 每个字节后追加的分割符
     * @return 16进制字符串，数组为空时返回null
     */
    public static String bytesToHexSeparated(byte[] bytes, String separated) {
        if (isEmpty(bytes)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The separator follows every byte including the last, e.g. {1, -1} with ":" gives
            // "01:FF:".
            sb.append(byteToHex(b)).append(separated);
        }
        return sb.toString();
    }

    public static boolean isEmpty(byte[] bytes) {
        if (bytes == null) {
            return true;
        }
        if (bytes.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * 16进制表示的字符串转换成字节数组
     *
     * @param hexString 16进制字符串
     * @return 字节数组，字符串为空或长度为奇数时返回null
     */
    public static byte[] hexToBytes(String hexString) {
        if (TextUtils.isEmpty(hexString)) {
            return null;
        }
        int len = hexString.length();
        if (len % 2 != 0) {
            return null;
        }

        // hexString的长度除以2，作为bytes的长度
        byte[] bytes = new byte[len / 2];

        for (int i = 0; i < bytes.length; i++) {
            // Byte i comes from characters 2i and 2i+1, so "0AFF" yields {10, -1}.
            bytes[i] = hexToByte(hexString.substring(i * 2, i * 2 + 2));
        }

        return bytes;
    }
}
