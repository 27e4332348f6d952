package com.garvirio.corelib.util;

/**
 * Settings of the core library.
 */
public class CLConfiguration {

    /**
     * Base URL of the push-services web service (ends with "/"). Not a constant: it is written by
     * CLUtilities.setWebServicesUrl, which must run before NetworkManager first loads.
     */
    public static String URLWS;
}
