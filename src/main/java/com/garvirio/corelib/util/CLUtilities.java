/*
 * Helpers for the web-service callers: they store the base URL in CLConfiguration, check
 * connectivity, make timestamps in seconds and MD5 hex digests for request hashes, convert to and
 * from JSON with one shared Gson, and run AES on preference values. encrypt and decrypt use the
 * same cipher setup, whose key comes from this class's name, so values written by one can be read
 * by the other only while that name stays the same.
 */
package com.garvirio.corelib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the core library: settings, connection state, timestamps, hashes, JSON and the
 * encryption of cached values.
 */
public class CLUtilities {
    private static CLUtilities mInstance;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static CLUtilities getInstance() {
        if (mInstance == null) {
            mInstance = new CLUtilities();
        }
        return mInstance;
    }

    public void setWebServicesUrl(String url) {
        CLConfiguration.URLWS = url;
    }

    public boolean getStatusConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing connectivity service and having no active network count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** @return the current time in seconds since the epoch */
    public String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** @return the lower-case hex MD5 of the UTF-8 text */
    public String stringToMD5(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(text)) {
            // Masking with 0xff maps a negative byte to 0–255, so %02x prints exactly two digits;
            // e.g. byte -1 gives "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String objectToString(Object object) {
        return gson.toJson(object);
    }

    public Object stringToObject(String text, Class<?> type) {
        return gson.fromJson(text, type);
    }

    /** Encrypts a value kept in the preferences; "" stays "". */
    public String encrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            // NO_WRAP keeps the Base64 text on one line, and decrypt decodes with the same flag.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverses encrypt; "" or an unreadable value gives "". */
    public String decrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, bad padding or text that encrypt did not make is logged and gives "",
            // the same result as empty input.
            e.printStackTrace();
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the 16-byte MD5 digest of the fully qualified class name, which makes it an
        // AES-128 key.
        cipher.init(mode, new SecretKeySpec(md5(CLUtilities.class.getName()), "AES"));
        return cipher;
    }

    /** @return the whole stream as UTF-8 text, "" for a null stream */
    public String streamToString(InputStream in) {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The loop ends when read returns -1 at the end of the stream, and also on a
            // zero-length read. The stream is not closed here.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
