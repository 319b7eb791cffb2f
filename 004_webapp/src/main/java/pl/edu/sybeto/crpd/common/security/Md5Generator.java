package pl.edu.sybeto.crpd.common.security;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public final class Md5Generator {

    private Md5Generator() {
        throw new IllegalStateException("may not be instantiated");
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes of text as 32 lowercase hex digits, e.g. "abc"
     * gives "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String doMd5(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
