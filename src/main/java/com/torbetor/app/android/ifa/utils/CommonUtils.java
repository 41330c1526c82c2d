package com.torbetor.app.android.ifa.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

    /** The SHA-256 hex of a string (the login password). */
    public static String sha256(String str) {
        return hex("SHA-256", str);
    }

    /** The MD5 hex of a string (the password of the account panel's re-login). */
    public static String md52(String str) {
        return hex("MD5", str);
    }

    private static String hex(String algorithm, String str) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(str.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
