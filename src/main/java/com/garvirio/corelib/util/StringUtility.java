package com.garvirio.corelib.util;

/**
 * Null-safe conversions of web-service values.
 */
public class StringUtility {
    private static StringUtility mInstance;

    public static StringUtility getInstance() {
        if (mInstance == null) {
            mInstance = new StringUtility();
        }
        return mInstance;
    }

    /** @return the text, or "" for null */
    public String testAndGetString(String value) {
        return value == null ? "" : value;
    }

    /** @return the number the text holds, or 0 when it holds none */
    public int testStringAndConvertToInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
