package com.garvirio.welcomemessagelib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates of the welcome-message show rules, as text in WMManager's format.
 */
public class WMDateUtils {
    private static final String FORMAT = "dd/M/yyyy HH:mm:ss";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static WMDateUtils mInstance;

    public static WMDateUtils getInstance() {
        if (mInstance == null) {
            mInstance = new WMDateUtils();
        }
        return mInstance;
    }

    /** @return the date the text holds, null when it holds none */
    public Date stringTodate(String text) {
        try {
            return new SimpleDateFormat(FORMAT).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** @return the number of whole days from first to second */
    public int differenceBetweenDateInDay(Date first, Date second) {
        return (int) ((second.getTime() - first.getTime()) / DAY_MS);
    }
}
