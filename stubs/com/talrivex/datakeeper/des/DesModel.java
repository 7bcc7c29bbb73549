// Stand-in for the maker's datakeeper library (com.talrivex.datakeeper.des), not served by any
// registry: DES encryption of the database passwords kept in config.xml. Format: DES/ECB/PKCS5Padding
// of the UTF-8 text, keyed with the first 8 bytes of the key's UTF-8 bytes (zero-padded when
// shorter), cipher text written as hexadecimal (read in either case, written in upper case).
package com.talrivex.datakeeper.des;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesModel {

    /** Plain text of hex cipher text; IllegalArgumentException when it is not such cipher text. */
    public static String decrypt(String cipherText, String key) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(HexFormat.of().parseHex(cipherText));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalArgumentException("not DES cipher text for this key", e);
        }
    }

    /** Hex cipher text of plainText, as decrypt reads it (used by DataKeeper). */
    public static String encrypt(String plainText, String key) {
        try {
            byte[] c = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(c);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e); // DES/ECB/PKCS5Padding is in every JDK
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "DES"));
        return c;
    }
}
