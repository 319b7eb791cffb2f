package pl.edu.sybeto.crpd.common.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Generator {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private Md5Generator() {
        throw new IllegalStateException("may not be instantiated");
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes of text as 32 lowercase hex digits, e.g. "abc"
     * gives "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String doMd5(String text) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support MD5.
            throw new IllegalStateException("MD5 not available", e);
        }
        byte[] digest = md5.digest(text.getBytes(StandardCharsets.UTF_8));
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            hex[2 * i] = HEX_DIGITS[(digest[i] >> 4) & 0xf];
            hex[2 * i + 1] = HEX_DIGITS[digest[i] & 0xf];
        }
        return new String(hex);
    }
}
