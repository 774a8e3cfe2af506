/*
 * Lets AesCipher rewrite plaintext before encryption and after decryption.
 */
package com.pelralia.bolebao.crypto;

public interface CipherHook {

    byte[] preEncrypt(final byte[] in);

    byte[] postDecrypt(final byte[] in);
}
