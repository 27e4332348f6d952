/*
 * Plays Android's activity manager over its own back stack of Entry records. launch builds
 * activities with Robolectric controllers and follows the clear-task, clear-top and single-top
 * flags. hostStep starts what the app asked for and removes finished activities, passing their
 * results back to the caller. settle runs the main looper, moves the clock, calls hostStep and
 * checks the runner's background work until all stay quiet for half a second. The texts, tap and
 * describe methods read the top dialog's window when one shows, else the top activity's.
 */
package com.dorrivia.netter2015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.dorrivia.netter2015.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host and the user, no more: starts the launcher activity as Android does, runs the
 * main looper (and the clock) while the app's background work goes on, starts the activities the
 * app asks for, delivers their results when they finish, and taps views by their label.
 */
public final class AppHarness {

    /** An activity on the back stack, with who started it for which request code. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        /**
         * A request code of -1 means no result is wanted; hostStep delivers a result only for
         * codes of 0 or more.
         */
        final int requestCode;
        /**
         * Starts true because launch calls setup, which takes the activity up to resumed. stopped
         * marks an entry that must be restarted before it can resume again.
         */
        boolean resumed = true;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last element is the top activity; current, resumeTop, launch and hostStep all depend on
     * this order.
     */
    private final ArrayList<Entry> stack = new ArrayList<>();
    /** Intents for activities outside the app (browser, other apps): recorded, not started. */
    public final List<Intent> external = new ArrayList<>();

    private AppHarness() {
    }

    /** Starts the app from its launcher activity and runs until it waits for the user. */
    public static AppHarness start() {
        AppHarness harness = new AppHarness();
        BillingServiceStandIn.install(harness.app);
        harness.installBrowser();
        // When getObbDir returns null an external directory is added, so the app has storage for
        // the expansion file that startToHome may download.
        if (harness.app.getObbDir() == null) {
            ShadowEnvironment.addExternalDir("sdcard");
        }
        // What the application starts in onCreate (the device registration) ends while the
        // launcher shows, as on a device where the splash outlasts it.
        harness.settle();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(harness.app, SplashActivity.class));
        // The launcher activity has no caller and request code -1, so its result goes nowhere.
        harness.launch(launch, null, -1);
        return harness.settle();
    }

    /** Starts the app and, if the expansion file is missing, downloads it, up to Home. */
    public static AppHarness startToHome() {
        AppHarness harness = start();
        String download = harness.app.getString(R.string.download);
        // When the splash shows a dialog offering the download, it is tapped and the tap settles
        // on to the next screen; otherwise the app has already gone past the splash.
        if (harness.dialog() != null && harness.texts().contains(download)) {
            harness.tap(download);
        }
        return harness;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The dialog on top, if one is showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search runs from the last shown dialog, since a later dialog lies over earlier ones;
        // dismissed dialogs stay in the list and are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Runs the looper, the clock and the host's part until nothing has happened for a while. */
    public AppHarness settle() {
        return settle(30000);
    }

    public AppHarness settle(long timeoutMs) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quietSince = start;
        // Each pass does one of three things. It runs tasks already due, or moves the clock to the
        // next delayed task if it is at most 3 s away (by at least 1 ms), or lets 50 ms pass. Only
        // the first two count as activity; for example a task 2500 ms ahead runs now, while one
        // 5000 ms ahead is reached in quiet 50 ms steps.
        while (System.currentTimeMillis() - start < timeoutMs) {
            boolean busy = false;
            if (!looper.isIdle()) {
                looper.idle();
                busy = true;
            } else {
                Duration next = looper.getNextScheduledTaskTime();
                long wait = next.toMillis() - SystemClock.uptimeMillis();
                if (!next.isZero() && wait <= 3000) {
                    looper.idleFor(Duration.ofMillis(Math.max(wait, 1)));
                    busy = true;
                } else {
                    // the clock goes on, so that other threads' timed work (Picasso's) runs
                    looper.idleFor(Duration.ofMillis(50));
                }
            }
            // hostStep is called on every pass; the runner's background check is made only when
            // hostStep changed nothing.
            busy |= hostStep() || AppTestRunner.backgroundBusy();
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
            } else if (now - quietSince > 500) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return this;
    }

    /** Starts what the app asked to start and ends what it finished; true if anything changed. */
    private boolean hostStep() {
        // Handles one change per call, so settle keeps calling it until none is left. A
        // start-for-result from the top activity comes first. Next, only with an empty stack,
        // comes a plain start made through the application. Last come finished or destroyed
        // activities, searched from the top down.
        ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(current()).getNextStartedActivityForResult();
        if (next != null) {
            launch(next.intent, current(), next.requestCode);
            return true;
        }
        Intent started = stack.isEmpty() ? shadowOf(app).getNextStartedActivity() : null;
        if (started != null) {
            launch(started, null, -1);
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                end(entry);
                // The result is delivered only when the caller asked with a request code and is
                // not destroyed; an activity started with -1 delivers nothing.
                if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isDestroyed()) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(entry.caller).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                // Only the removal of the top entry resumes the one below it; removing a lower
                // entry leaves the top as it is.
                if (wasTop && !stack.isEmpty()) {
                    resumeTop();
                }
                return true;
            }
        }
        return false;
    }

    private void launch(Intent intent, Activity caller, int requestCode) {
        ComponentName component = intent.getComponent();
        // Implicit intents, components of other packages and classes not on the classpath are
        // recorded in external and not started.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            external.add(intent);
            return;
        }
        // CLEAR_TASK ends every entry. CLEAR_TOP ends all entries above the nearest one of the
        // same class, and that entry too unless SINGLE_TOP is set, so that a new instance is
        // built. When no entry of that class exists, nothing is ended.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                end(stack.remove(stack.size() - 1));
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int existing = stack.size() - 1;
            while (existing >= 0 && stack.get(existing).controller.get().getClass() != type) {
                existing--;
            }
            while (existing >= 0 && stack.size() > existing + 1) {
                end(stack.remove(stack.size() - 1));
            }
            if (existing >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                end(stack.remove(existing));
            }
        }
        Entry same = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // With SINGLE_TOP and the same class already on top, no new entry is made. The top entry
        // is paused if it was resumed, gets the intent through onNewIntent, and is then resumed by
        // resumeTop without a restart.
        if (same != null && same.controller.get().getClass() == type && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            if (same.resumed) {
                same.controller.pause();
            }
            same.controller.newIntent(intent);
            same.resumed = false;
            resumeTop();
            return;
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The old top is paused before the new activity is set up and stopped only afterwards, the
        // order in which Android runs the two lifecycles.
        if (top != null && top.resumed) {
            top.controller.pause();
        }
        Entry entry = new Entry(Robolectric.buildActivity(type, intent), caller, requestCode);
        stack.add(entry);
        entry.controller.setup();
        if (top != null && top.resumed) {
            top.controller.stop();
            top.resumed = false;
            top.stopped = true;
        }
    }

    private void resumeTop() {
        Entry top = stack.get(stack.size() - 1);
        // An entry that was stopped is restarted before onResume; one that was only paused, as
        // after onNewIntent, is just resumed.
        if (!top.resumed) {
            if (top.stopped) {
                top.controller.restart();
                top.stopped = false;
            }
            top.controller.resume();
            top.resumed = true;
        }
    }

    /** The device has a browser (a host app): pages the app opens go to it. */
    private void installBrowser() {
        // Gives web intents an activity to resolve to: a package with a VIEW filter for http and
        // https in the BROWSABLE and DEFAULT categories. Launches to it still go to external,
        // because the package is not the app's.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[]{new Signature("0123456789abcdef")};
        packages.installPackage(browser);
        ComponentName activity = new ComponentName(browser.packageName, "org.example.browser.Browser");
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(activity, filter);
    }

    private void end(Entry entry) {
        Activity activity = entry.controller.get();
        // Activities the app has already destroyed are left alone. Otherwise the entry runs pause,
        // stop and destroy in that order, skipping any step it has already been through.
        if (activity.isDestroyed()) {
            return;
        }
        if (entry.resumed) {
            entry.controller.pause();
        }
        if (!entry.stopped) {
            entry.controller.stop();
        }
        entry.controller.destroy();
    }

    /** Recreates the current activity, as a configuration change does. */
    public AppHarness recreate() {
        stack.get(stack.size() - 1).controller.recreate();
        return settle();
    }

    /** Presses back: on the dialog if one shows, else on the activity. */
    public AppHarness back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        return settle();
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The texts a user sees on the screen (the dialog's when one shows). */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(root(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views and everything under them are skipped, so only what the user sees is
        // listed; texts are trimmed and blank ones dropped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Taps the shown view whose text or description is the label, as a user would. */
    public AppHarness tap(String label) {
        View view = find(root(), label);
        if (view == null) {
            throw new AssertionError("No \"" + label + "\" on " + describe());
        }
        return tap(view);
    }

    /** Taps the shown view with this id. */
    public AppHarness tap(int id) {
        View view = root().findViewById(id);
        // Hidden views count as missing, and the error names the id's resource entry together with
        // the current screen.
        if (view == null || !view.isShown()) {
            throw new AssertionError("No view " + app.getResources().getResourceEntryName(id) + " on " + describe());
        }
        return tap(view);
    }

    public AppHarness tap(View view) {
        // Walks up from the view to the first ancestor it can act on. The parent is checked first:
        // a child of an AdapterView gets an item click at its position. Otherwise a clickable
        // view, or one with a listener, gets performClick. Reaching the root with neither fails.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return settle();
            }
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                return settle();
            }
        }
        throw new AssertionError("Nothing to tap at " + view);
    }

    private static View find(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        // The match is exact: the trimmed text of a TextView, or the content description. The
        // search is depth-first, so the first match in child order wins.
        if ((view instanceof TextView && label.equals(((TextView) view).getText().toString().trim()))
                || label.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Which screen is shown (activity, dialog if any) with its visible texts. */
    public String describe() {
        Dialog dialog = dialog();
        return "Screen: " + current().getClass().getSimpleName()
                + (dialog != null ? " + dialog " + dialog.getClass().getSimpleName() : "")
                + "\nTexts: " + texts();
    }

    /** Saves a picture of the screen (and of the dialog over it). */
    public void savePng(File file) throws IOException {
        View decor = current().getWindow().getDecorView();
        // Width and height are raised to at least 1, since createBitmap rejects a zero size, as
        // with a decor view not laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            // A translucent black wash dims the screen, then the dialog's window is drawn centred
            // over it.
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
