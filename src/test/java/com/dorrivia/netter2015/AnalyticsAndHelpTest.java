/*
 * Checks the tracker's hits by reading the Robolectric log under the Analytics tag, and checks the
 * help page by the URL that Home's help button loads into the WebView. sent matches a hit's type
 * at the start of a log message and a key=value pair anywhere in it. helpShows runs the help
 * screen once per screen-size qualifier.
 */
package com.dorrivia.netter2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.dorrivia.netter2015.activities.HomeActivity;
import com.dorrivia.netter2015.activities.WebViewActivity;
import com.dorrivia.netter2015.holders.Fiche;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Jobs 11 and 21: the tracker's log records the screens, the buttons and the exceptions the app
 * sends; Home's help button shows the help page of the device kind.
 */
@RunWith(AppTestRunner.class)
public class AnalyticsAndHelpTest {

    /** True if the tracker logged a hit of this type whose parameter starts with this value. */
    private static boolean sent(String type, String key, String value) {
        // The type must be followed by a space, and the pair may sit anywhere. A longer value that
        // begins with the given one also matches, which the exception test relies on; for example
        // &cd=Home screen matches the Home screenview.
        return ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(l -> l.msg.startsWith(type + " ") && l.msg.contains(key + "=" + value));
    }

    @Test
    public void screenViewsAndHomeButtonsAreSent() {
        AppHarness app = AppHarness.startToHome();
        assertTrue(sent("screenview", "&cd", "Home screen"));

        int[] buttons = {R.id.iv_home_info, R.id.iv_profile, R.id.rl_members, R.id.rl_tete, R.id.rl_tronc,
                R.id.tv_favoris, R.id.rl_index};
        String[] labels = {"Help button", "Profile button", "Members button", "Head and neck button",
                "Trunk button", "Favorites button", "Index button"};
        // Each button is tapped from Home and then left with back, so the two arrays must stay in
        // the same order and each tap must open a screen that back can leave.
        for (int i = 0; i < buttons.length; i++) {
            app.tap(buttons[i]);
            assertTrue(labels[i], sent("event", "&el", labels[i]));
            app.back();
        }
        // The Head and neck screenview was sent by the rl_tete tap inside the loop.
        assertTrue(sent("screenview", "&cd", "Head and neck screen"));

        app.tap(R.id.rl_members);
        assertTrue(sent("screenview", "&cd", "Members screen"));
        ExpandableListView list = app.current().findViewById(R.id.expandableListView);
        // Tapping row 0 expands the first group, so row 1 then becomes its first child, item
        // (0,0), whose title must be sent as the event label.
        app.tap(list.getChildAt(0));
        Fiche plate = (Fiche) list.getExpandableListAdapter().getChild(0, 0);
        app.tap(list.getChildAt(1));
        assertTrue(sent("event", "&el", plate.getTitle()));
    }

    @Test
    public void exceptionIsSentAsNonFatal() {
        NetterMedicalApplication.getInstance().trackException(new IllegalStateException("broken"));
        // The description must begin with the exception's simple name and the class and method it
        // was made in; &exf=0 marks it as non-fatal.
        assertTrue(sent("exception", "&exd", "IllegalStateException (@AnalyticsAndHelpTest:exceptionIsSentAsNonFatal:"));
        assertTrue(sent("exception", "&exf", "0"));
    }

    private static void helpShows(String page) throws Exception {
        AppHarness app = AppHarness.startToHome();
        app.tap(R.id.iv_home_info);
        WebView webView = app.current().findViewById(R.id.webView);
        // The loaded URL must be the asset for the device kind, and that asset must exist and
        // contain Quiz. The sw600dp qualifier selects the tablet page.
        assertEquals("file:///android_asset/html/" + page, shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = app.app.getAssets().open("html/" + page)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Quiz"));
        }
        assertTrue(sent("screenview", "&cd", "Help screen"));
        app.back();
        assertTrue(app.current() instanceof HomeActivity);
    }

    @Test
    public void helpShowsThePhonePage() throws Exception {
        helpShows("help/aide_iphone.html");
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void helpShowsTheTabletPage() throws Exception {
        helpShows("help/aide_ipad.html");
    }
}
