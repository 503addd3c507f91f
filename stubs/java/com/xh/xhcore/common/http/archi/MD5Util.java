// Stand-in for the maker's MD5 helper (xhcore): the MD5 digest of a string, as lower-case hex.
package com.xh.xhcore.common.http.archi;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /** The MD5 of the UTF-8 bytes of text; null gives null. */
    public static String encode(String text) {
        return text == null ? null : toHex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 16-byte digest as 32 lower-case hex digits. */
    public static String toHex(byte[] digest) {
        return String.format("%032x", new BigInteger(1, digest));
    }
}
