/*
 * Static helpers for joining byte arrays and writing them as hex text for logs.
 */
package com.Pelravel.Pelravel;

/**
 * Byte array helpers for building frames and logging them.
 */
public class BytesUtils {

    /** A new array holding a followed by b. */
    public static byte[] appendToByteArray(byte[] a, byte[] b) {
        // Neither input is changed; e.g. {1, 2} and {3} give the new array {1, 2, 3}.
        byte[] ret = new byte[a.length + b.length];
        System.arraycopy(a, 0, ret, 0, a.length);
        System.arraycopy(b, 0, ret, a.length, b.length);
        return ret;
    }

    /** Upper-case hex, one pair per byte separated by spaces, e.g. "55 AA 00". */
    public static String BytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Masking with 0xFF turns a negative byte such as -1 into 255, printed FF instead of a
            // sign-extended value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
