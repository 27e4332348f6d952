/*
 * Drives the app under Robolectric through AppHarness, starting from Home and tapping views by id,
 * by text or by the view itself, then checking the fragment on top of R.id.main, the Fiche passed
 * to it, the pin views laid over its PinPhotoView, and what the Dao has stored for user pins and
 * quiz scores. lockAll runs around every test, so each one starts with all body parts locked, and
 * a test that needs a whole body part unlocks it through Utils.setProVersion. openPlate,
 * openFromList and row turn a section and plate position into the list row to tap. pin and
 * pinNames find pins by the Pin kept in each PinView's tag.
 */
package com.dorrivia.netter2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrivia.netter2015.activities.WebViewActivity;
import com.dorrivia.netter2015.customViews.AlphaList;
import com.dorrivia.netter2015.customViews.PinPhotoView;
import com.dorrivia.netter2015.customViews.PinView;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.expansion.ExpansionUtils;
import com.dorrivia.netter2015.fragments.FavoritesFragment;
import com.dorrivia.netter2015.fragments.FicheFragment;
import com.dorrivia.netter2015.fragments.FicheInfoFragment;
import com.dorrivia.netter2015.fragments.ListFragment;
import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.holders.Quiz;
import com.dorrivia.netter2015.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 2 to 10 and 22 from Home: browsing, plates with their pins, pin details, the pins toggle,
 * own pins, favourites, the quiz, plate information, the index, and a quiz kept across
 * recreation. Plates stay locked but for each body part's first, unless a test unlocks one.
 */
@RunWith(AppTestRunner.class)
public class BrowseAndPlateTest {

    /**
     * Body parts built from an id alone; MEMBERS (1) and TRONC (3) are passed to
     * Utils.setProVersion when a test needs every plate of that part open.
     */
    private static final Bodypart MEMBERS = new Bodypart(1, ""), TRONC = new Bodypart(3, "");

    /**
     * Set at the start of each test by AppHarness.startToHome, directly or through openPlate;
     * every helper below reads it, so none of them can run before a test has started the app.
     */
    private AppHarness app;

    /** Every body part locked, as without purchase or account. */
    @Before
    @After
    public void lockAll() {
        // Ids 1 to 3 are cleared for both values of the second flag, so an unlock made either way
        // is undone; running after the test as well as before keeps one test's unlock from
        // reaching the next.
        for (int id = 1; id <= 3; id++) {
            Utils.setProVersion(new Bodypart(id, ""), false, false);
            Utils.setProVersion(new Bodypart(id, ""), true, false);
        }
    }

    /**
     * Resolves a string resource through the started application, so the assertions follow the
     * app's own texts.
     */
    private String text(int resId) {
        return app.app.getString(resId);
    }

    /** From Home, opens the body part's list, then the plate of that section and position. */
    private void openPlate(int tile, int section, int plate) {
        // Home is always the starting point, so the path matches a user's: tile, then list, then
        // plate.
        app = AppHarness.startToHome();
        app.tap(tile);
        openFromList(section, plate);
    }

    /**
     * Works on whatever list the current activity shows, so it can be called again after back()
     * without restarting the app.
     */
    private void openFromList(int section, int plate) {
        ExpandableListView list = app.current().findViewById(R.id.expandableListView);
        // Tapping a group header toggles it, so an already expanded section is left alone; tapping
        // it would collapse it and the child row would no longer exist.
        if (!list.isGroupExpanded(section)) {
            app.tap(row(list, ExpandableListView.getPackedPositionForGroup(section)));
        }
        app.tap(row(list, ExpandableListView.getPackedPositionForChild(section, plate)));
    }

    /**
     * getChildAt counts only the rows on screen, so the flat position is shifted by the first
     * visible one: flat position 5 with row 2 at the top gives child 3. A row scrolled out of view
     * gives null.
     */
    private static View row(ExpandableListView list, long packedPosition) {
        return list.getChildAt(list.getFlatListPosition(packedPosition) - list.getFirstVisiblePosition());
    }

    /**
     * The fragment in the R.id.main container of the current activity: the list, plate,
     * information or favourites screen.
     */
    private Fragment top() {
        return app.current().getFragmentManager().findFragmentById(R.id.main);
    }

    /**
     * Only meaningful while a plate is on top, because the Fiche comes from that fragment's
     * arguments under "FicheFragment.FICHE".
     */
    private Fiche plate() {
        return (Fiche) top().getArguments().getSerializable("FicheFragment.FICHE");
    }

    /**
     * Looks only inside the top fragment's view, so an id that also exists elsewhere in the
     * activity is not picked up by mistake.
     */
    private <T extends View> T onPlate(int id) {
        return top().getView().findViewById(id);
    }

    /**
     * Returns the first pin view whose tagged Pin has this name, or null when there is none; the
     * deletion test relies on that null.
     */
    private PinView pin(String name) {
        for (PinView pinView : ((PinPhotoView) onPlate(R.id.iv_photo)).getPinViews()) {
            if (((Pin) pinView.getTag()).getName().equals(name)) {
                return pinView;
            }
        }
        return null;
    }

    /** The names of the plate's own (not user-added) pins. */
    private List<String> pinNames() {
        // User-added pins are skipped, so the quiz loop and the containsAll checks cover only the
        // plate's own pins, in the order getPinViews gives them.
        List<String> names = new ArrayList<>();
        for (PinView pinView : ((PinPhotoView) onPlate(R.id.iv_photo)).getPinViews()) {
            if (!((Pin) pinView.getTag()).isUserAdded()) {
                names.add(((Pin) pinView.getTag()).getName());
            }
        }
        return names;
    }

    /**
     * The current activity's title text, which the quiz also uses to show "find", "correct" and
     * "wrong".
     */
    private String title() {
        return ((TextView) app.current().findViewById(R.id.txt_title)).getText().toString();
    }

    /**
     * Settles after setText because the search and pin-name checks that follow read the result of
     * the change.
     */
    private void type(EditText field, String text) {
        field.setText(text);
        app.settle();
    }

    /**
     * A row's iv_overlay marks its lock: hidden on the first plate, shown on the second. Tapping
     * the locked row leaves the list on top; tapping the open one shows its plate.
     */
    @Test
    public void bodyPartListsItsSectionsAndLocksAllButTheFirstPlate() {
        app = AppHarness.startToHome();
        app.tap(R.id.rl_members);
        assertEquals(text(R.string.members), title());
        assertTrue(app.texts().containsAll(Arrays.asList("Membre supérieur", "Membre inférieur")));

        ExpandableListView list = app.current().findViewById(R.id.expandableListView);
        app.tap(row(list, ExpandableListView.getPackedPositionForGroup(0)));
        assertTrue(app.texts().containsAll(Arrays.asList("Humérus et épaule", "Avant-bras : vue antérieure")));
        View first = row(list, ExpandableListView.getPackedPositionForChild(0, 0));
        View second = row(list, ExpandableListView.getPackedPositionForChild(0, 1));
        assertEquals(View.GONE, first.findViewById(R.id.iv_overlay).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_overlay).getVisibility());

        app.tap(second);
        assertTrue(top() instanceof ListFragment);
        app.tap(first);
        assertEquals("Humérus et épaule", plate().getTitle());
    }

    @Test
    public void previousAndNextNeedTheBodyPartAndStopAtItsEnds() {
        // While members is locked, Next cannot leave the one free plate.
        openPlate(R.id.rl_members, 0, 0);
        app.tap(R.id.iv_right);
        assertEquals("Humérus et épaule", plate().getTitle());

        // After the unlock the plate is opened again from the list, and Previous on the first
        // plate stays put.
        Utils.setProVersion(MEMBERS, false, true);
        app.back();
        openFromList(0, 0);
        app.tap(R.id.iv_left);
        assertEquals("Humérus et épaule", plate().getTitle());
        List<String> seen = new ArrayList<>();
        // Four taps for three further plates: Next crosses from the upper-limb section into the
        // lower-limb one ("Fémur et hanche"), and the fourth tap shows it stops on the last plate,
        // "Jambe : vue latérale".
        for (int i = 0; i < 4; i++) {
            app.tap(R.id.iv_right);
            seen.add(plate().getTitle());
        }
        assertEquals(Arrays.asList("Avant-bras : vue antérieure", "Fémur et hanche", "Jambe : vue latérale",
                "Jambe : vue latérale"), seen);
        app.tap(R.id.iv_left);
        assertEquals("Fémur et hanche", plate().getTitle());
    }

    @Test
    public void plateShowsItsPictureWithItsPinsInPlace() {
        openPlate(R.id.rl_members, 0, 0);
        PinPhotoView photo = onPlate(R.id.iv_photo);
        assertNotNull(photo.getDrawable());
        assertTrue(pinNames().containsAll(Arrays.asList("Humérus", "Scapula", "Clavicule")));

        // Each pin's horizontal centre must match its posX taken as a percentage of the displayed
        // picture, within pin_padding: a rect starting at 10 and 200 wide with posX 25 expects a
        // centre at 10 + 200 × 25 / 100 = 60.
        RectF rect = photo.getDisplayRect();
        float padding = app.app.getResources().getDimension(R.dimen.pin_padding);
        for (PinView pinView : photo.getPinViews()) {
            Pin pin = (Pin) pinView.getTag();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pinView.getLayoutParams();
            float centre = params.leftMargin + pinView.getMeasuredWidth() / 2f;
            assertEquals(pin.getName(), rect.left + rect.width() * pin.getPosX() / 100, centre, padding);
        }
    }

    @Test
    public void pinShowsThePlatesSharingItsNameAndOpensOne() {
        // Tronc is unlocked so that "Médiastin" (plate 1) and the related "Estomac et œsophage"
        // can both open.
        Utils.setProVersion(TRONC, false, true);
        openPlate(R.id.rl_tronc, 0, 1);
        assertEquals("Médiastin", plate().getTitle());
        // The first tap selects the pin, the second taps its name, which brings up the list of
        // plates sharing that name; there are two here.
        app.tap(pin("Œsophage"));
        app.tap("Œsophage");
        ListView related = onPlate(R.id.lv_pin_info_list);
        assertTrue(related.isShown());
        assertEquals(2, related.getAdapter().getCount());
        app.tap("Estomac et œsophage");
        assertEquals("Estomac et œsophage", plate().getTitle());

        app.tap(pin("Œsophage"));
        app.tap("Œsophage");
        app.tap(onPlate(R.id.fl_more));
        assertTrue(app.current() instanceof WebViewActivity);
        // The web page's URL ends with the pin name as a percent-encoded query, so "Œsophage"
        // appears as %C5%92sophage.
        assertTrue(app.current().getIntent().getStringExtra("WebViewActivity.URL").endsWith("q=%C5%92sophage"));
    }

    @Test
    public void pinsToggleIsRememberedForThePlate() {
        // The starting visibility is read rather than assumed, so the test holds whichever state
        // the plate was last saved in.
        openPlate(R.id.rl_members, 0, 0);
        int shown = pin("Scapula").getVisibility();
        app.tap(R.id.cb_toggle_pins);
        int toggled = pin("Scapula").getVisibility();
        assertEquals(shown == View.VISIBLE ? View.GONE : View.VISIBLE, toggled);

        app.back();
        openFromList(0, 0);
        assertEquals(toggled, pin("Scapula").getVisibility());
        // The checkbox is checked exactly when the pins are hidden, and both are restored when the
        // plate is opened again.
        assertEquals(toggled == View.GONE, ((CheckBox) onPlate(R.id.cb_toggle_pins)).isChecked());
        app.tap(R.id.cb_toggle_pins);
        assertEquals(shown, pin("Scapula").getVisibility());
    }

    /**
     * Reads the Dao directly, so the checks cover what was saved, not only what the screen shows.
     */
    private List<String> storedUserPins() {
        List<String> names = new ArrayList<>();
        for (Pin pin : Dao.getInstance(app.app).getUserPins(plate())) {
            names.add(pin.getName());
        }
        return names;
    }

    @Test
    public void ownPinIsAddedRenamedAndDeletedInTheUserDatabase() {
        openPlate(R.id.rl_members, 0, 0);
        app.tap(R.id.iv_add_pin);
        app.tap(text(R.string.submit));
        // With an empty name the dialog stays open, so nothing is saved.
        assertNotNull("an empty name is refused", app.dialog());
        type(app.dialog().findViewById(R.id.et_pin_title), "l'os");
        app.tap(text(R.string.submit));
        assertTrue(storedUserPins().contains("l'os"));
        // A saved pin carries an id other than -1, which shows it came back from the database.
        assertTrue(((Pin) pin("l'os").getTag()).getId() != -1);

        // Leaving the plate and opening it again proves the pin is reloaded from storage.
        app.back();
        openFromList(0, 0);
        app.tap(pin("l'os"));
        app.tap("l'os");
        app.tap(text(R.string.rename));
        type(app.dialog().findViewById(R.id.et_pin_title), "os 2");
        app.tap(text(R.string.submit));
        assertTrue(storedUserPins().contains("os 2"));
        assertFalse(storedUserPins().contains("l'os"));

        app.tap(pin("os 2"));
        app.tap("os 2");
        // Delete is tapped twice: the first tap picks the action, the second taps a button with
        // the same label.
        app.tap(text(R.string.delete));
        app.tap(text(R.string.delete));
        assertFalse(storedUserPins().contains("os 2"));
        assertNull(pin("os 2"));
    }

    @Test
    public void favouritesAreListedSearchedFilteredAndRemoved() {
        // Marks one members plate and one tronc plate, going back through the list to Home between
        // them.
        openPlate(R.id.rl_members, 0, 0);
        favourite();
        app.back().back();
        app.tap(R.id.rl_tronc);
        openFromList(0, 0);
        favourite();
        app.back().back();
        ImageView icon = app.current().findViewById(R.id.iv_favorites);
        // With favourites stored, the Home favourites icon is built from
        // selector_ic_favoris_b_home.
        assertEquals(R.drawable.selector_ic_favoris_b_home, shadowOf(icon.getDrawable()).getCreatedFromResId());

        app.tap(R.id.tv_favoris);
        assertTrue(app.texts().containsAll(Arrays.asList("Humérus et épaule", "Cœur : vue antérieure")));
        EditText search = app.current().findViewById(R.id.et_search);
        // The search ignores accents: "humerus" finds "Humérus et épaule" and leaves out the tronc
        // plate.
        type(search, "humerus");
        assertTrue(app.texts().contains("Humérus et épaule"));
        assertFalse(app.texts().contains("Cœur : vue antérieure"));
        type(search, "");

        // Filtering by tronc shows only the heart plate; removing it from its plate leaves the
        // filtered list empty, so it shows no_result.
        app.tap(text(R.string.filter));
        app.tap(text(R.string.filter_tronc));
        assertTrue(app.texts().contains("Cœur : vue antérieure"));
        assertFalse(app.texts().contains("Humérus et épaule"));
        app.tap("Cœur : vue antérieure");
        assertEquals("Cœur : vue antérieure", plate().getTitle());
        app.tap(R.id.cb_fav);
        app.back();
        assertTrue(top() instanceof FavoritesFragment);
        assertFalse(app.texts().contains("Cœur : vue antérieure"));
        assertTrue(app.texts().contains(text(R.string.no_result)));

        // The "all" filter brings the members favourite back so it can be removed the same way.
        app.tap(text(R.string.filter_all));
        app.tap("Humérus et épaule");
        app.tap(R.id.cb_fav);
        app.back();
        assertFalse(app.texts().contains("Humérus et épaule"));
    }

    /**
     * Taps only when the box is unchecked, because tapping a checked box would remove a favourite
     * already saved.
     */
    private void favourite() {
        if (!((CheckBox) onPlate(R.id.cb_fav)).isChecked()) {
            app.tap(R.id.cb_fav);
        }
    }

    /**
     * The quiz shows its question, the pin name to find, in the plate's txt_fiche_title.
     */
    private String asked() {
        return ((TextView) onPlate(R.id.txt_fiche_title)).getText().toString();
    }

    @Test
    public void quizAsksEachPinSavesTheScoreAndResetClearsIt() {
        openPlate(R.id.rl_members, 0, 0);
        Fiche fiche = plate();
        // The score count before the quiz, so only the quiz played here is counted.
        int before = Dao.getInstance(app.app).getQuizes(fiche).size();
        app.tap(R.id.cb_quiz);
        assertEquals(text(R.string.find), title());
        // Back during a quiz first asks for confirmation; return_ resumes the quiz.
        app.back();
        assertTrue("cancelling asks first", app.texts().contains(text(R.string.quit_quiz_alert)));
        app.tap(text(R.string.return_));

        List<String> names = pinNames();
        List<String> asked = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            asked.add(asked());
            // the first answer is wrong, the others right
            app.tap(pin(i == 0 ? names.get((names.indexOf(asked()) + 1) % names.size()) : asked()));
            assertEquals(text(i == 0 ? R.string.wrong : R.string.correct), title());
            app.tap(R.id.txt_next);
        }
        assertTrue(asked.containsAll(names));
        List<Quiz> quizes = Dao.getInstance(app.app).getQuizes(fiche);
        assertEquals(before + 1, quizes.size());
        // Three pins with the first answer wrong give a saved score of 2 correct out of 3.
        assertEquals(2, quizes.get(quizes.size() - 1).getCorrectAnswers());
        assertEquals(3, quizes.get(quizes.size() - 1).getTotalAnswers());

        app.tap(R.id.iv_info);
        assertTrue(top() instanceof FicheInfoFragment);
        ListView info = top().getView().findViewById(R.id.lv_info);
        // Scrolls ten list heights so the reset control at the end of the information list is laid
        // out before it is tapped.
        info.scrollListBy(10 * info.getHeight());
        app.settle();
        app.tap(R.id.iv_reset);
        app.tap(text(R.string.reset));
        assertTrue(Dao.getInstance(app.app).getQuizes(fiche).isEmpty());
    }

    @Test
    public void plateWhosePictureIsMissingStillListsItsPinsAndAsksThem() {
        app = AppHarness.startToHome();
        // The expansion file is deleted after Home is shown, so the plate opens without a picture.
        ExpansionUtils.getMainExpansionFile(app.app).delete();
        app.tap(R.id.rl_members);
        openFromList(0, 0);
        assertNull(((PinPhotoView) onPlate(R.id.iv_photo)).getDrawable());
        app.tap(R.id.iv_info);
        ListView info = top().getView().findViewById(R.id.lv_info);
        // Header and footer rows are subtracted, leaving only the three pin rows.
        assertEquals(3, info.getAdapter().getCount() - info.getHeaderViewsCount() - info.getFooterViewsCount());
        app.back();
        app.tap(R.id.cb_quiz);
        assertEquals(text(R.string.find), title());
        assertTrue(Arrays.asList("Humérus", "Scapula", "Clavicule").contains(asked()));
    }

    @Test
    public void plateInformationShowsItsTextsAndPinsAndShowsATappedPin() {
        openPlate(R.id.rl_members, 0, 0);
        app.tap(R.id.iv_info);
        String texts = String.join("\n", app.texts());
        // Each section label of the plate information must appear somewhere in the screen's texts.
        for (int label : new int[]{R.string.action, R.string.clinic, R.string.comment, R.string.innervation,
                R.string.origin, R.string.termination}) {
            assertTrue(texts.contains(text(label)));
        }
        ListView list = top().getView().findViewById(R.id.lv_info);
        List<String> pins = new ArrayList<>();
        // Only the adapter items that are Pin objects are collected; the rest are section rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Pin) {
                pins.add(((Pin) list.getAdapter().getItem(i)).getName());
            }
        }
        assertTrue(pins.containsAll(Arrays.asList("Humérus", "Scapula", "Clavicule")));
        // Tapping a pin in the information returns to the plate with that pin's popup shown.
        app.tap("Scapula");
        assertTrue(top() instanceof FicheFragment);
        assertTrue(((PinPhotoView) onPlate(R.id.iv_photo)).isShowingPopup());
    }

    @Test
    public void recreatedPlateInformationStillShowsATappedPin() {
        openPlate(R.id.rl_members, 0, 0);
        app.tap(R.id.iv_info);
        // Recreation between opening the information and tapping the pin must not lose the way
        // back to the plate.
        app.recreate();
        app.tap("Scapula");
        assertTrue(top() instanceof FicheFragment);
        assertTrue(((PinPhotoView) onPlate(R.id.iv_photo)).isShowingPopup());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void recreatedPlateInformationDialogStillShowsATappedPinOnATablet() {
        app = AppHarness.startToHome();
        app.tap(R.id.rl_members);
        app.tap(R.id.iv_info);
        app.recreate();
        app.tap("Scapula");
        assertNull(app.dialog());
    }

    @Test
    public void indexGroupsByLetterSearchesWithoutAccentsAndKeepsTheLock() {
        app = AppHarness.startToHome();
        app.tap(R.id.rl_index);
        assertTrue(app.texts().containsAll(Arrays.asList("A", "Aorte", "Artère carotide commune")));

        AlphaList letters = app.current().findViewById(R.id.alphalist);
        ListView list = app.current().findViewById(R.id.lv_index);
        long now = SystemClock.uptimeMillis();
        // A touch at the bottom pixel of the letter strip picks its last letter and scrolls the
        // index away from the top.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, letters.getHeight() - 1, 0));
        app.settle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        // the same letter in a new gesture jumps again
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, letters.getHeight() - 1, 0));
        // After ACTION_UP ends the first gesture, the list goes back to the top; the same letter
        // touched in a new gesture must scroll it again.
        list.setSelection(0);
        app.settle();
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, letters.getHeight() - 1, 0));
        app.settle();
        assertTrue(list.getFirstVisiblePosition() > 0);

        EditText search = app.current().findViewById(R.id.et_search);
        type(search, "zzz");
        assertTrue(app.texts().contains(text(R.string.no_result)));
        type(search, "femur");
        assertTrue(app.texts().containsAll(Arrays.asList("Fémur et hanche", "Fémur")));
        // "Fémur et hanche" belongs to the locked members part beyond its first plate, so tapping
        // it must not open a plate.
        app.tap("Fémur et hanche");
        assertFalse("a locked plate does not open", top() instanceof FicheFragment);

        type(search, "humerus");
        // An index entry for a pin opens its plate and shows that pin's popup.
        app.tap("Humérus");
        assertEquals("Humérus et épaule", plate().getTitle());
        assertTrue("the pin is shown", ((PinPhotoView) onPlate(R.id.iv_photo)).isShowingPopup());
    }

    @Test
    public void recreationKeepsTheBodyPartAndTheQuizAtItsQuestion() {
        app = AppHarness.startToHome();
        app.tap(R.id.rl_tete);
        // Recreation on the head and neck list keeps its title and its sections.
        app.recreate();
        assertEquals(text(R.string.tete_et_cou), title());
        assertTrue(app.texts().containsAll(Arrays.asList("Crâne", "Cou")));
        app.back();

        app.tap(R.id.rl_members);
        openFromList(0, 0);
        app.tap(R.id.cb_quiz);
        // The first question is answered correctly and Next moves on; the question shown then must
        // survive recreation.
        app.tap(pin(asked()));
        app.tap(R.id.txt_next);
        String asked = asked();

        app.recreate();
        assertEquals(text(R.string.find), title());
        assertEquals(asked, asked());
        app.tap(pin(asked));
        assertEquals(text(R.string.correct), title());

        // recreated after an answer, Next goes on ("Terminer" on the last question) and no
        // answer counts twice
        int before = Dao.getInstance(app.app).getQuizes(plate()).size();
        // Recreating before Next, then answering and recreating again before answering a second
        // time, must still save one quiz with 3 correct answers, no answer counted twice.
        app.recreate();
        app.tap(R.id.txt_next);
        app.tap(pin(asked()));
        app.recreate();
        app.tap(pin(asked()));
        assertEquals(text(R.string.finish_quiz), ((TextView) app.current().findViewById(R.id.txt_next)).getText().toString());
        app.tap(R.id.txt_next);
        List<Quiz> quizes = Dao.getInstance(app.app).getQuizes(plate());
        assertEquals(before + 1, quizes.size());
        assertEquals(3, quizes.get(quizes.size() - 1).getCorrectAnswers());
    }

    @Test
    public void recreationKeepsTheOpenDialogs() {
        openPlate(R.id.rl_members, 0, 0);
        app.tap(R.id.iv_add_pin);
        // The add-pin dialog is rebuilt with its name field after recreation.
        app.recreate();
        assertNotNull(app.dialog().findViewById(R.id.et_pin_title));
        app.back();
        app.tap(R.id.cb_quiz);
        // Back during the quiz raises the quit alert, which must still be shown after recreation.
        app.back();
        app.recreate();
        assertTrue(app.texts().contains(text(R.string.quit_quiz_alert)));
    }
}
