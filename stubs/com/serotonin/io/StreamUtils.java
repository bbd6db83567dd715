/*
 * Stand-in for the maker's com.serotonin utility class of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.io;

public class StreamUtils {
    private StreamUtils() {
        // static only
    }

    public static String dumpArrayHex(byte[] bytes) {
        return dumpArrayHex(bytes, 0, bytes.length);
    }

    /**
     * The bytes as two-digit lowercase hex, comma-separated in brackets, e.g. "[3c,05,ff]".
     */
    public static String dumpArrayHex(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = offset; i < offset + length; i++) {
            if (i > offset)
                sb.append(',');
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
            sb.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return sb.append(']').toString();
    }
}
