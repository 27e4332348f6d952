/*
 * init shows 0% and starts a background thread that streams the file into a temporary ".part"
 * file. The thread posts a progress update to the UI thread each time the whole percent changes.
 * Success is judged afterwards by the expansion file's exact expected size, and the result and
 * finish are always set on the UI thread. onDestroy raises a flag that makes the copy loop abort.
 */
package com.dorrivia.netter2015.expansion;

import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorrivia.netter2015.BuildConfig;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.x_base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the main expansion file into the app's OBB folder, showing its progress, then
 * finishes with RESULT_OK, or RESULT_CANCELED when the download fails or is left.
 */
public class ExpansionDownloaderActivity extends BaseActivity {

    /**
     * Written on the UI thread in onDestroy and read on the download thread, hence volatile.
     */
    private volatile boolean cancelled;

    @Override
    protected int getLayoutResId() {
        return R.layout.expansion_downloader;
    }

    @Override
    protected void init() {
        super.init();
        showProgress(0);
        // A system property can replace the base address; the expansion file name is appended to
        // either one.
        final String url = System.getProperty("expansion.url", BuildConfig.ENDPOINT + "expansion/")
                + ExpansionUtils.getMainExpansionFileName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    download(url, ExpansionUtils.getMainExpansionFile(ExpansionDownloaderActivity.this));
                    // Success requires the renamed file to have its exact expected size, not just
                    // a completed download.
                    ok = ExpansionUtils.doesMainExpansionExist(ExpansionDownloaderActivity.this);
                } catch (IOException | RuntimeException e) {
                    ok = false;
                }
                final boolean success = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            Toast.makeText(ExpansionDownloaderActivity.this, R.string.expansion_download_failed, Toast.LENGTH_LONG).show();
                        }
                        setResult(success ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                });
            }
        }, "expansion-download").start();
    }

    /** Fetches the file into a ".part" file beside it, renamed once complete. */
    private void download(String url, File target) throws IOException {
        File part = new File(target.getPath() + ".part");
        File folder = target.getParentFile();
        // The OBB folder is created when missing; no parent, or a failed mkdirs, fails the
        // download before any network work.
        if (folder == null || (!folder.isDirectory() && !folder.mkdirs())) {
            throw new IOException("No OBB folder (shared storage unavailable)");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails the download.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The length is -1 when the server sends none; progress then stays at 0%.
            long length = connection.getContentLengthLong();
            long done = 0;
            int shown = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Checked once per chunk of up to 16 KiB, so a destroyed activity stops the
                    // copy at the next read.
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, a length of 61319 with 16384 bytes done gives 1638400 / 61319 =
                    // 26%. Updates are posted only when the percent changes, so at most about 101
                    // of them.
                    final int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != shown) {
                        shown = percent;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(percent);
                            }
                        });
                    }
                }
            }
            // The rename runs after both streams are closed, so the target appears only once it is
            // complete.
            if (!part.renameTo(target)) {
                throw new IOException("Cannot write " + target);
            }
        } finally {
            connection.disconnect();
            // Deletes the part file left by a failed or cancelled download; after a successful
            // rename there is nothing left to delete.
            part.delete();
        }
    }

    private void showProgress(int percent) {
        ((ProgressBar) views.get(R.id.pb_expansion)).setProgress(percent);
        views.getTextView(R.id.tv_expansion_progress).setText(getString(R.string.expansion_downloading, percent));
    }

    @Override
    protected void onDestroy() {
        // Makes the download loop throw at its next chunk, ending the download thread.
        cancelled = true;
        super.onDestroy();
    }
}
