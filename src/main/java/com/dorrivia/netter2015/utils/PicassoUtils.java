/*
 * Keeps one Picasso instance, which init must build before any load. init adds a handler that
 * turns "expansion:" URIs into reads of entries in the main expansion zip. Expansion loads are
 * fitted inside the bounds given to init, keeping the aspect ratio; resource loads are drawn as
 * they are.
 */
package com.dorrivia.netter2015.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.dorrivia.netter2015.expansion.ExpansionUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads the plate pictures ("images/...") and thumbnails ("thumbs/...") from the main expansion
 * zip, scaled down to the screen size at most.
 */
public class PicassoUtils {

    private static final String SCHEME = "expansion";

    /**
     * Null until init runs, so any load before init fails with a NullPointerException.
     */
    private static Picasso picasso;
    private static int maxWidth, maxHeight;

    /**
     * Example with bounds of 1080 by 1920: a 2000 by 1000 picture is shown at 1080 by 540, and a
     * 500 by 300 one stays 500 by 300 because onlyScaleDown never enlarges it.
     */
    public static void init(Context context, int width, int height) {
        maxWidth = width;
        maxHeight = height;
        picasso = new Picasso.Builder(context)
                .addRequestHandler(new ExpansionRequestHandler(context.getApplicationContext()))
                .build();
    }

    public static void loadFromExpansion(String zipPath, ImageView imageView) {
        loadFromExpansion(zipPath, imageView, null);
    }

    public static void loadFromExpansion(String zipPath, ImageView imageView, Callback callback) {
        picasso.load(new Uri.Builder().scheme(SCHEME).path(zipPath).build())
                .resize(maxWidth, maxHeight)
                .centerInside()
                .onlyScaleDown()
                .into(imageView, callback);
    }

    public static void load(int resId, ImageView imageView) {
        // Uses the same instance, with no resize.
        picasso.load(resId).into(imageView);
    }

    /**
     * Reads the entry named by the path of an "expansion:" URI from the main expansion file.
     */
    private static class ExpansionRequestHandler extends RequestHandler {

        private final Context context;

        ExpansionRequestHandler(Context context) {
            this.context = context;
        }

        @Override
        public boolean canHandleRequest(Request request) {
            // Only "expansion:" URIs come here; any other request goes to Picasso's own handlers.
            return request.uri != null && SCHEME.equals(request.uri.getScheme());
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            // Leading slashes are stripped, so "/images/a.jpg" and "images/a.jpg" name the same
            // zip entry.
            String path = request.uri.getPath().replaceFirst("^/+", "");
            // The zip is opened for each picture and closed by try-with-resources, even when a
            // missing or undecodable entry throws.
            try (ZipFile zip = new ZipFile(ExpansionUtils.getMainExpansionFile(context))) {
                ZipEntry entry = zip.getEntry(path);
                // An IOException makes Picasso count the load as failed and call the callback's
                // onError.
                if (entry == null)
                    throw new IOException("No " + path + " in the expansion file");
                try (InputStream in = zip.getInputStream(entry)) {
                    // decodeStream returns null for data it cannot decode.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null)
                        throw new IOException("Not a picture: " + path);
                    return new Result(bitmap, Picasso.LoadedFrom.DISK);
                }
            }
        }
    }
}
