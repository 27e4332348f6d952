/*
 * Checks the data rules on the shipped database through Dao and DB. setUp waits until DB reports
 * its data ready, and each test then reads sections, the letter index, searches, favorites or user
 * pins and compares them with fixed titles. The titles helper turns any Index list into its
 * getString values, so whole lists compare as plain strings in their order. Some tests write a
 * pins flag, favorites or user pins through Dao and read them back through the same Dao, to show
 * the write was kept.
 */
package com.dorrivia.netter2015.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrivia.netter2015.AppTestRunner;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.Index;
import com.dorrivia.netter2015.holders.IndexSection;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.holders.Section;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The data rules the screens rest on, on the shipped Netter.sqlite.
 */
@RunWith(AppTestRunner.class)
public class DaoRulesTest {

    private Context context;
    private Dao dao;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dao = Dao.getInstance(context);
        DB db = DB.getInstance(context);
        // Polls up to 500 times, 10 ms apart, so setup waits at most about 5 seconds; the assert
        // below then fails the test rather than letting queries run on data that is not ready.
        for (int i = 0; i < 500 && !db.isDataReady(); i++) {
            Thread.sleep(10);
        }
        assertTrue(db.isDataReady());
    }

    /**
     * Headers and fiches alike become strings, in list order, so the assertions also check order.
     */
    private static List<String> titles(List<? extends Index> items) {
        List<String> result = new ArrayList<>();
        for (Index item : items) {
            result.add(item.getString());
        }
        return result;
    }

    @Test
    public void sectionsGroupPlatesOfTheirBodyPartInOrder() {
        // The map's keys match body part ids: the femur sits under key 1 and reports body part 1.
        HashMap<Integer, ArrayList<Section>> sections = dao.getSections();
        assertEquals(3, sections.size());
        ArrayList<Section> members = sections.get(1);
        assertEquals("Membre supérieur", members.get(0).getTitle());
        assertEquals("Membre inférieur", members.get(1).getTitle());
        assertEquals(List.of("Fémur et hanche", "Jambe : vue latérale"), titles(members.get(1).getFiches()));
        Fiche femur = members.get(1).getFiches().get(0);
        // Positions are zero-based: the femur opens the second section (1) as its first fiche (0).
        assertEquals(1, femur.getSectionPos());
        assertEquals(0, femur.getFichePos());
        assertEquals(1, femur.getBodypartId());
        // The flag is not per section: the first fiche of the first section has it, yet the femur,
        // first in the second section, does not.
        assertTrue(members.get(0).getFiches().get(0).isFirstOfItsKind());
        assertFalse(femur.isFirstOfItsKind());
        assertEquals("Œil et orbite", sections.get(2).get(0).getFiches().get(1).getTitle());
    }

    @Test
    public void indexSortsUnderLetterHeadersFoldingAccents() {
        // getIndex returns three parallel lists under the INDEX_* keys; the map is raw, so the
        // typed reads below are unchecked.
        HashMap<Integer, ArrayList> index = dao.getIndex();
        ArrayList<Index> items = index.get(Dao.INDEX_OBJECT);
        ArrayList<IndexSection> letters = index.get(Dao.INDEX_LETTER);
        ArrayList<Integer> positions = index.get(Dao.INDEX_POS);
        List<String> letterNames = titles(letters);
        assertTrue(letterNames.contains("E"));
        assertTrue(letterNames.contains("O"));
        assertFalse(letterNames.contains("É"));
        assertFalse(letterNames.contains("Œ"));
        // positions.get(i) is where the i-th letter header sits in items, so the letter list and
        // the positions list must line up.
        for (int i = 0; i < letters.size(); i++) {
            assertEquals(letters.get(i), items.get(positions.get(i)));
        }
        // Every row sits under the header of its first letter, É under E and Œ under O.
        String header = null;
        for (Index item : items) {
            if (item instanceof IndexSection) {
                header = item.getString();
            } else {
                // Upper-casing alone keeps É and Œ, so they are folded to E and O to match the
                // header names asserted above.
                String first = item.getString().substring(0, 1).toUpperCase()
                        .replace("É", "E").replace("Œ", "O");
                // The row's own title is the failure message, so a misplaced row names itself.
                assertEquals(item.getString(), header, first);
            }
        }
        // Œ sorts as O: "Œsophage" comes after "Muscles du cou", as O follows M.
        assertTrue(titles(items).indexOf("Œsophage") > titles(items).indexOf("Muscles du cou"));
        // Between two Œ titles the next letters decide: "il" before "sophage".
        assertTrue(titles(items).indexOf("Œil et orbite") < titles(items).indexOf("Œsophage"));
        for (Index item : items) {
            if (item instanceof Fiche) {
                Fiche fiche = (Fiche) item;
                // Each fiche in the index must carry the same body part that
                // getBodypartIdFromFicheId finds for its id.
                assertEquals(dao.getBodypartIdFromFicheId(fiche.getId()), fiche.getBodypartId());
            }
        }
    }

    @Test
    public void searchTypedWithOrWithoutAccentFindsAccentedNames() throws Exception {
        // The unaccented lower-case query matches both the fiche "Fémur et hanche" and the row
        // "Fémur".
        List<String> found = titles(dao.searchIndex("femur").get(Dao.INDEX_OBJECT));
        assertTrue(found.contains("Fémur et hanche"));
        assertTrue(found.contains("Fémur"));
        assertEquals(found, titles(dao.searchIndex("Fémur").get(Dao.INDEX_OBJECT)));
        found = titles(dao.searchIndex("oesophage").get(Dao.INDEX_OBJECT));
        // Letter headers come back with their rows, and "oe" matches the Œ in all four titles
        // found.
        assertEquals(List.of("E", "Estomac et œsophage", "O", "Œsophage", "Œsophage"), found);

        // The pins toggle is kept: the local copy keeps the asset's size, so it is not copied again.
        Fiche first = dao.getSections().get(1).get(0).getFiches().get(0);
        first.setPinsEnabled(0);
        // With false, togglePins stores the pins flag just set to 0, which the read below gets
        // back.
        dao.togglePins(first, false);
        assertEquals(0, dao.getFiche(first.getId()).getPinsEnabled());
        File local = new File(DB.getInstance(context).getReadableDatabase().getPath());
        try (InputStream asset = context.getAssets().open("Netter.sqlite")) {
            assertEquals(asset.available(), local.length());
        }
    }

    @Test
    public void favoritesSearchFoldsAccentsAndFiltersByBodyPart() {
        HashMap<Integer, ArrayList<Section>> sections = dao.getSections();
        // Key 1, second section ("Membre inférieur"), first fiche: "Fémur et hanche".
        Fiche femur = sections.get(1).get(1).getFiches().get(0);
        Fiche heart = sections.get(3).get(0).getFiches().get(0);
        dao.addFavorite(femur);
        dao.addFavorite(heart);
        // Favorites come back ordered by title, "Cœur" before "Fémur", not in the order they were
        // added.
        assertEquals(List.of("Cœur : vue antérieure", "Fémur et hanche"), titles(dao.getFavorites()));
        // A body part of -1 applies no body part filter; the text alone selects.
        assertEquals(List.of("Fémur et hanche"), titles(dao.searchFavorites("femur", -1)));
        assertEquals(List.of("Cœur : vue antérieure"), titles(dao.searchFavorites("", 3)));
        assertEquals(List.of("Fémur et hanche"), titles(dao.searchFavorites("", 1)));
        // Text and body part must both match: the femur is under body part 1, not 3.
        assertTrue(dao.searchFavorites("femur", 3).isEmpty());
        assertEquals(List.of("Fémur et hanche"), titles(dao.searchFavorites("Fémur", -1)));
        // A favourite written again under another title is found by the new one.
        Fiche renamed = dao.getFiche(femur.getId());
        renamed.setTitle("Os coxal");
        // With true, togglePins writes the favourite again, here under its new title.
        dao.togglePins(renamed, true);
        assertEquals(List.of("Os coxal"), titles(dao.searchFavorites("coxal", -1)));
    }

    @Test
    public void reopeningTheCopiedDatabaseKeepsItsContent() throws Exception {
        DB db = DB.getInstance(context);
        File local = new File(db.getReadableDatabase().getPath());
        long copied = local.length();
        // Opening again and closing must leave the local file at the length it had after the first
        // copy.
        db.openDataBase();
        db.close();
        assertEquals(copied, local.length());
    }

    @Test
    public void userPinNamesAreStoredUnescaped() {
        // A bare Fiche carrying only id 3 is enough for getUserPins here.
        Fiche fiche = new Fiche();
        fiche.setId(3);
        // The apostrophe is the character SQL quoting doubles; both insert and update must read
        // back with a single one.
        Pin pin = new Pin(20, 30, "l'os");
        pin.setFicheId(3);
        // addUserPin returns the new row id; storing it on the pin is what lets updateUserPin find
        // the row.
        pin.setId(dao.addUserPin(pin));
        assertEquals("l'os", dao.getUserPins(fiche).get(0).getName());
        pin.setName("l'artère");
        dao.updateUserPin(pin);
        assertEquals("l'artère", dao.getUserPins(fiche).get(0).getName());
    }
}
