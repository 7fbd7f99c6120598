package tech.calnevia.sopu.common;

import java.security.MessageDigest;

/**
 * SHA-1 of a text, as the lower-case hex string that the data cloud's app key carries.
 */
public class SecuritySHA1Utils {

    public static String shaEncode(String inStr) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(inStr.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
