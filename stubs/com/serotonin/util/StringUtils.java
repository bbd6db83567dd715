/*
 * Stand-in for the maker's com.serotonin utility class of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.util;

public class StringUtils {
    private StringUtils() {
        // static only
    }

    /**
     * Pads the string on the left with the character up to the length; a longer string is left as
     * it is.
     */
    public static String pad(String s, char c, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < length; i++)
            sb.append(c);
        return sb.append(s).toString();
    }
}
