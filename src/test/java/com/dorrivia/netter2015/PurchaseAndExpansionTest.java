package com.dorrivia.netter2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.BillingServiceStandIn;
import com.dorrivia.netter2015.activities.FragmentsActivity;
import com.dorrivia.netter2015.activities.HomeActivity;
import com.dorrivia.netter2015.expansion.ExpansionUtils;
import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.inapp.Security;
import com.dorrivia.netter2015.utils.Utils;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Jobs 13 (purchases) and 15 (expansion file) from the app's start, and the rules they rest on.
 */
@RunWith(AppTestRunner.class)
public class PurchaseAndExpansionTest {

    private Context app;
    /**
     * Assigned only in the tests that start the app; the rest use the Utils, Security and
     * ExpansionUtils rules directly.
     */
    private AppHarness harness;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers an external storage directory with Robolectric before the expansion file's
        // path is worked out and deleted.
        ShadowEnvironment.addExternalDir("sdcard");
        // The shared storage outlives a test: start from a device without the file.
        ExpansionUtils.getMainExpansionFile(app).delete();
        BillingServiceStandIn.setPaid(false);
        GoogleApiAvailability.setAvailable(true);
        // Both values of the second flag are cleared for ids 1 to 3, so the start-up tests see no
        // body part unlocked.
        for (int id = 1; id <= 3; id++) {
            Utils.setProVersionFromSharedPref(id, false, false);
            Utils.setProVersionFromSharedPref(id, true, false);
        }
    }

    @Test
    public void freshStartDownloadsTheExpansionFileAndPlatesShowPictures() {
        harness = AppHarness.start();
        assertNotNull("download dialog", harness.dialog());
        // The download dialog shows the expansion size in parentheses; describe() gives the
        // screen's contents when the check fails.
        assertTrue(harness.describe(), String.join(" ", harness.texts()).contains("(" + ExpansionUtils.getExpansionFilesSize() + ")"));
        harness.tap(app.getString(R.string.download));
        assertTrue(ExpansionUtils.doesMainExpansionExist(app));
        assertTrue(harness.describe(), harness.current() instanceof HomeActivity);
        // The first members section is opened so that its row thumbnail, and then the plate
        // picture, can be checked as bitmaps read from the downloaded file.
        harness.tap(R.id.rl_members).tap("Membre supérieur");
        ImageView thumbnail = harness.current().findViewById(R.id.iv_child);
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        harness.tap("Humérus et épaule");
        ImageView picture = harness.current().findViewById(R.id.iv_photo);
        assertTrue(harness.describe(), picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void startWithTheFilePresentShowsNoDialog() throws Exception {
        fetchExpansionFile();
        harness = AppHarness.start();
        assertNull(harness.describe(), harness.dialog());
        assertTrue(harness.current() instanceof HomeActivity);
    }

    @Test
    public void startFindsNothingOwnedSoBodyPartsStayLocked() throws Exception {
        fetchExpansionFile();
        harness = AppHarness.start();
        assertTrue(harness.describe(), harness.current() instanceof HomeActivity);
        assertTrue(ShadowLog.getLogsForTag("Debug").stream().noneMatch(l -> l.msg.startsWith("Iab")));
        for (int id = 1; id <= 3; id++) {
            assertFalse(Utils.isProVersion(new Bodypart(id, "")));
        }
    }

    @Test
    public void lockStartsAPurchaseThatEndsUnbought() throws Exception {
        FragmentsActivity screen = openMembers();
        harness.tap(R.id.iv_lock);
        assertNotNull(shadowOf(screen).getLastIntentSenderRequest());
        assertTrue(ShadowLog.getLogsForTag("Debug").stream().anyMatch(l -> l.msg.contains("User canceled")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_lock).getVisibility());
        assertFalse(Utils.isProVersion(screen.getBodypart()));
    }

    @Test
    public void withoutPlayServicesTheLockShowsTheUnlockDialog() throws Exception {
        GoogleApiAvailability.setAvailable(false);
        FragmentsActivity screen = openMembers();
        harness.tap(R.id.iv_lock);
        // Without Play services no purchase is started and the unlock dialog explains instead.
        assertNull(shadowOf(screen).getLastIntentSenderRequest());
        assertTrue(String.join(" ", harness.texts()).contains(app.getString(R.string.unlock_content)));
    }

    @Test
    public void skusMapToBodyParts() {
        assertEquals("netterapp_mea", Utils.getSku(new Bodypart(1, "")));
        assertEquals("netterapp_tra", Utils.getSku(new Bodypart(3, "")));
        assertEquals(2, Utils.getBodypartBySku("netterapp_tca").getId());
        // A SKU with no matching body part gives null.
        assertNull(Utils.getBodypartBySku("netterapp_other"));
    }

    @Test
    public void signatureCheckRefusesWithoutAKey() throws Exception {
        // With no public key, verifyPurchase refuses any signature.
        assertNull(Security.getPublicKey());
        assertFalse(Security.verifyPurchase(Security.getPublicKey(), "{\"productId\":\"netterapp_mea\"}", "c2lnbmF0dXJl"));
        // Even when Play answers "bought", the app refuses the unsigned purchase and the lock stays.
        BillingServiceStandIn.setPaid(true);
        FragmentsActivity screen = openMembers();
        harness.tap(R.id.iv_lock);
        assertTrue(ShadowLog.getLogsForTag("Debug").stream().anyMatch(l -> l.msg.contains("Signature verification failed")));
        assertFalse(Utils.isProVersion(screen.getBodypart()));
    }

    @Test
    public void expansionFileCountsOnlyWhenPresentWithItsSize() throws Exception {
        File file = ExpansionUtils.getMainExpansionFile(app);
        assertFalse(ExpansionUtils.doesMainExpansionExist(app));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A file one byte shorter than MAIN_SIZE does not count as the expansion; the full
            // file fetched next does.
            out.write(new byte[(int) ExpansionUtils.MAIN_SIZE - 1]);
        }
        assertFalse(ExpansionUtils.doesMainExpansionExist(app));
        fetchExpansionFile();
        assertTrue(ExpansionUtils.doesMainExpansionExist(app));
    }

    /** Puts the expansion file in place as the stand-in server serves it. */
    private void fetchExpansionFile() throws Exception {
        File file = ExpansionUtils.getMainExpansionFile(app);
        file.getParentFile().mkdirs();
        // The file name is appended straight to the property's value, so that value has to end
        // with the path separator.
        URL url = new URL(System.getProperty("expansion.url") + ExpansionUtils.getMainExpansionFileName());
        try (InputStream in = url.openStream(); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
    }

    /** Starts (expansion file present) and opens the members body part from Home. */
    private FragmentsActivity openMembers() throws Exception {
        // The file is fetched first so that start-up goes straight to Home with no download
        // dialog.
        fetchExpansionFile();
        harness = AppHarness.start();
        harness.tap(R.id.rl_members);
        return (FragmentsActivity) harness.current();
    }
}
