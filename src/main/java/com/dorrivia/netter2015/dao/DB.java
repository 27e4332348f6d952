/*
 * Wraps the Netter.sqlite database through the Database superclass and hands each query back as a
 * TreeMap from column name to the list cursorToList builds for that column. getInstance creates
 * the single instance and starts a background pass that adds a NORMALIZED column of accent-free
 * names to the fiche and pin tables. Name searches in getPins and getFicheTreeMap normalize the
 * term the same way and match it with LIKE against that column, so they depend on the pass having
 * finished. SQL is built by concatenation: numeric ids go in directly, and string values go
 * through SQLescape.
 */
package com.dorrivia.netter2015.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.dorrivia.database.Database;

import java.io.IOException;
import java.text.Normalizer;
import java.util.List;
import java.util.TreeMap;

public class DB extends Database {
	public static final String PRAGMA_NAME = "name";
	public static final String PK_COLUMN = "Z_PK";
	public static final String ENT_COLUMN = "Z_ENT";
	public static final String OPT_COLUMN = "Z_OPT";
	public static final String REF_COLUMN = "ZREF";
	/**
	 * Added at runtime by normalizeTable and absent from the tables until that pass has run.
	 */
	public static final String NORM_COLUMN = "NORMALIZED";

	// parts table
	public static final String BODYPARTS_TABLE = "ZBODYPART";
	public static final String BODYPART_ID = "ZBODYPARTID";
	public static final String BODYPART_NAME = "ZBODYPARTNAME";

	// sections table
	public static final String SECTIONS_TABLE = "ZSECTION";
	public static final String SECTIONS_BODYPART = "ZBODYPART";
	public static final String SECTIONS_IMAGE = "ZIMAGE";
	public static final String SECTIONS_NAME = "ZNAME";

	// fiches table
	public static final String FICHE_TABLE = "ZFICHE";
	public static final String FICHE_NAME = "ZNAME";
	public static final String FICHE_SECTION = "ZSECTION";
	public static final String FICHE_IMAGE = "ZIMAGE";
	public static final String FICHE_INFO = "ZINFO";
	public static final String FICHE_SMALL_IMAGE = "ZSMALLIMAGE";
	
	// fiche info table
	public static final String FICHE_INFO_TABLE = "ZFICHEINFO";
	public static final String FICHE_INFO_ACTION = "ZACTION";
	public static final String FICHE_INFO_CLINIC = "ZCLINIQUE";
	public static final String FICHE_INFO_COMMENT = "ZCOMMENT";
	public static final String FICHE_INFO_INNERVATION = "ZINNERVATION";
	public static final String FICHE_INFO_ORIGIN = "ZORIGIN";
	public static final String FICHE_INFO_TERMINATION = "ZTERMINATION";

	// pins table
	public static final String PINS_TABLE = "ZPIN";
	public static final String PINS_NAME = "ZNAME";
	public static final String PINS_FICHE = "ZFICHE";
	public static final String PINS_POSX = "ZX100";
	public static final String PINS_POSY = "ZY100";
	/**
	 * Despite its group, it is queried and updated as a column of FICHE_TABLE.
	 */
	public static final String PINS_ENABLED = "PINS_ENABLED";

	private static final String DB_NAME = "Netter";
	private static final String DB_EXTENSION = ".sqlite";
	private static DB db;

	public boolean dataReady = false;

	private DB(Context context, String name, String extension,
			boolean canBeModif) throws IOException {
		super(context, name, extension, canBeModif, 4);
	}

	/**
	 * The first call's context builds the single instance and later contexts are ignored.
	 * dataReady is set from a new thread once the fiche and pin names are normalized, so
	 * isDataReady may still be false just after the first call.
	 */
	public static DB getInstance(Context context) throws IOException {
		if (db == null) {
			db = new DB(context, DB_NAME, DB_EXTENSION, false);

			new Thread(new Runnable() {
				public void run() {
					db.normalizeTable(FICHE_TABLE, FICHE_NAME);
					db.normalizeTable(PINS_TABLE, PINS_NAME);
					db.setDataReady(true);
				}
			}).start();
		}
		return db;
	}

	public boolean isDataReady() {
		return dataReady;
	}

	private void setDataReady(boolean b) {
		this.dataReady = b;
	}

	/**
	 * Looks up one fiche-info row by primary key. All seven keys are put even when no row matches;
	 * what their lists then hold depends on cursorToList.
	 */
	public TreeMap<String, List<String>> getFicheInfo(int infoId) {
		TreeMap<String, List<String>> localMap = new TreeMap<String, List<String>>();
		String sql = "SELECT " + FICHE_INFO_ACTION + ", " + PK_COLUMN + ", "
				+ FICHE_INFO_CLINIC + ", " + FICHE_INFO_COMMENT + ", "
				+ FICHE_INFO_INNERVATION + ", " + FICHE_INFO_ORIGIN + ", "
				+ FICHE_INFO_TERMINATION + " FROM " + FICHE_INFO_TABLE
				+ " WHERE " + PK_COLUMN + " = " + infoId;
		Cursor localCursor = getReadableDatabase().rawQuery(sql, null);
		localCursor.moveToFirst();

		localMap.put(PK_COLUMN, cursorToList(localCursor, PK_COLUMN));
		localMap.put(FICHE_INFO_ACTION,
				cursorToList(localCursor, FICHE_INFO_ACTION));
		localMap.put(FICHE_INFO_CLINIC,
				cursorToList(localCursor, FICHE_INFO_CLINIC));
		localMap.put(FICHE_INFO_COMMENT,
				cursorToList(localCursor, FICHE_INFO_COMMENT));
		localMap.put(FICHE_INFO_INNERVATION,
				cursorToList(localCursor, FICHE_INFO_INNERVATION));
		localMap.put(FICHE_INFO_ORIGIN,
				cursorToList(localCursor, FICHE_INFO_ORIGIN));
		localMap.put(FICHE_INFO_TERMINATION,
				cursorToList(localCursor, FICHE_INFO_TERMINATION));
		localCursor.close();
		return localMap;
	}

	/**
	 * Reads the whole body-part table, with no filter.
	 */
	public TreeMap<String, List<String>> getBodyPartsTreeMap() {
		TreeMap<String, List<String>> localMap = new TreeMap<String, List<String>>();
		String sql = "SELECT " + ENT_COLUMN + ", " + BODYPART_ID + ", "
				+ BODYPART_NAME + ", " + OPT_COLUMN + " FROM " + BODYPARTS_TABLE;
		Cursor localCursor = getReadableDatabase().rawQuery(sql, null);
		localCursor.moveToFirst();

		localMap.put(ENT_COLUMN, cursorToList(localCursor, ENT_COLUMN));
		localMap.put(BODYPART_ID, cursorToList(localCursor, BODYPART_ID));
		localMap.put(BODYPART_NAME, cursorToList(localCursor, BODYPART_NAME));
		localMap.put(OPT_COLUMN, cursorToList(localCursor, OPT_COLUMN));
		localCursor.close();
		return localMap;
	}
	
	
	/**
	 * Joins the fiche to its section and returns that section's body part from the first row, so
	 * "3" gives 3. It returns -1 when no row matches or the value does not parse as an int.
	 */
	public int getBodypartIdFromFicheId(int ficheId) {
		String sql = "SELECT " + SECTIONS_BODYPART + " FROM " + FICHE_TABLE + " f, "
				+ SECTIONS_TABLE + " s WHERE f." + FICHE_SECTION + " = s." + PK_COLUMN 
				+" AND f." + PK_COLUMN + " = " + ficheId;
		Cursor localCursor = getReadableDatabase().rawQuery(sql, null);
		List<String> list = cursorToList(localCursor, SECTIONS_BODYPART);
		localCursor.close();
		if(list != null && list.size() > 0)
			try{
				return Integer.valueOf(list.get(0));
			}catch(Exception ex)
			{
				Log.e("Debug","Not an int");
				return -1;
			}
		else
			return -1;



	}
	

	/**
	 * Returns the sections of one body part; bodypartId goes into the SQL as a number.
	 */
	public TreeMap<String, List<String>> getSectionsTreeMap(int bodypartId) {
		TreeMap<String, List<String>> localMap = new TreeMap<String, List<String>>();
		String sql = "SELECT " + ENT_COLUMN + ", " + OPT_COLUMN + ", "
				+ REF_COLUMN + ", " + PK_COLUMN + ", " + SECTIONS_BODYPART + ", "
				+ SECTIONS_IMAGE + ", " + SECTIONS_NAME + " FROM "
				+ SECTIONS_TABLE + " WHERE " + SECTIONS_BODYPART + " = "
				+ bodypartId;
		Cursor localCursor = getReadableDatabase().rawQuery(sql, null);
		localCursor.moveToFirst();

		localMap.put(PK_COLUMN, cursorToList(localCursor, PK_COLUMN));
		localMap.put(ENT_COLUMN, cursorToList(localCursor, ENT_COLUMN));
		localMap.put(OPT_COLUMN, cursorToList(localCursor, OPT_COLUMN));
		localMap.put(REF_COLUMN, cursorToList(localCursor, REF_COLUMN));
		localMap.put(SECTIONS_BODYPART,
				cursorToList(localCursor, SECTIONS_BODYPART));
		localMap.put(SECTIONS_IMAGE, cursorToList(localCursor, SECTIONS_IMAGE));
		localMap.put(SECTIONS_NAME, cursorToList(localCursor, SECTIONS_NAME));
		localCursor.close();

		return localMap;
	}

	/**
	 * search must not be null. An empty string returns every pin; otherwise it matches any
	 * part of NORMALIZED.
	 */
	public TreeMap<String, List<String>> getPins(String search) {
		TreeMap<String, List<String>> localMap = new TreeMap<String, List<String>>();
		// The term is normalized as normalizeTable normalizes the column, so "Œdème" becomes "Oedeme".
		search = normalize(search);
		String SQL = "SELECT " + PINS_FICHE + ", " + PK_COLUMN + ", " + PINS_NAME + " FROM "
				+ PINS_TABLE;
		// The emptiness test comes after normalizing, so a term made only of characters with no
		// ASCII base also returns every pin. SQLescape doubles quotes, but % and _ are not escaped
		// and act as LIKE wildcards.
		if(!TextUtils.isEmpty(search))
			SQL += " WHERE "+ NORM_COLUMN +" LIKE '%" + SQLescape(search) + "%' COLLATE LOCALIZED";

		
		Cursor query = getReadableDatabase().rawQuery(SQL, null);
		query.moveToFirst();

		localMap.put(PK_COLUMN, cursorToList(query, PK_COLUMN));
		localMap.put(PINS_FICHE, cursorToList(query, PINS_FICHE));
		localMap.put(PINS_NAME, cursorToList(query, PINS_NAME));
		query.close();
		return localMap;
	}
	
	/**
	 * The empty search adds no name filter; a sectionId of -1 lists fiches from every section.
	 */
	public TreeMap<String, List<String>> getFicheTreeMap(int sectionId) {
		return getFicheTreeMap(sectionId, "");
	}
	
	/**
	 * Writes the value to the fiche's PINS_ENABLED column, keyed by primary key.
	 */
	public void updateFiche(int ficheId, int hasPinsEnabled)
	{
		ContentValues values = new ContentValues();
		values.put(PINS_ENABLED, hasPinsEnabled);
		String whereClause = PK_COLUMN +" = "+ficheId;
		getWritableDatabase().update(FICHE_TABLE, values, whereClause, null);
	}
	
	public TreeMap<String, List<String>> getFicheTreeMap(int sectionId, String search) {
		TreeMap<String, List<String>> localMap = new TreeMap<String, List<String>>();
		String Condition = "";
		// -1 means no section filter; any other id is compared as a quoted string.
		if(sectionId!=-1)
			Condition = " WHERE `ZSECTION` = '" + sectionId +"'";
		
		// search must not be null; an empty string means no name filter.
		if(search.length()>0)
		{
			// For example, sectionId 5 and "œil" give WHERE `ZSECTION` = '5' AND `NORMALIZED` LIKE
			// '%oeil%' COLLATE LOCALIZED. The length test runs before normalizing, so a term that
			// normalizes to empty still adds LIKE '%%', which matches every non-null NORMALIZED.
			search = normalize(search);
			if(sectionId != -1)
				Condition += " AND `"+NORM_COLUMN+"` LIKE '%" +SQLescape(search)+"%' COLLATE LOCALIZED";
			else
				Condition += " WHERE `"+NORM_COLUMN+"` LIKE '%" +SQLescape(search)+"%' COLLATE LOCALIZED";
		}
				
		String sql = "SELECT " + ENT_COLUMN + ", " + OPT_COLUMN + ", "
				+ REF_COLUMN + ", " + PK_COLUMN + ", " + FICHE_INFO + ", "
				+ FICHE_SECTION + ", " + FICHE_IMAGE + ", " + FICHE_NAME + ", "
				+ PINS_ENABLED + ", " + FICHE_SMALL_IMAGE + " FROM "
				+ FICHE_TABLE + Condition;
		Cursor localCursor = getReadableDatabase().rawQuery(sql, null);
		localCursor.moveToFirst();

		localMap.put(PK_COLUMN, cursorToList(localCursor, PK_COLUMN));
		localMap.put(ENT_COLUMN, cursorToList(localCursor, ENT_COLUMN));
		localMap.put(OPT_COLUMN, cursorToList(localCursor, OPT_COLUMN));
		localMap.put(REF_COLUMN, cursorToList(localCursor, REF_COLUMN));
		localMap.put(FICHE_INFO, cursorToList(localCursor, FICHE_INFO));
		localMap.put(FICHE_SECTION, cursorToList(localCursor, FICHE_SECTION));
		localMap.put(FICHE_IMAGE, cursorToList(localCursor, FICHE_IMAGE));
		localMap.put(PINS_ENABLED, cursorToList(localCursor, PINS_ENABLED));
		localMap.put(FICHE_NAME, cursorToList(localCursor, FICHE_NAME));
		localMap.put(FICHE_SMALL_IMAGE, cursorToList(localCursor, FICHE_SMALL_IMAGE));
		localCursor.close();


		return localMap;
	}
	
	/**
	 * Same columns as getFicheTreeMap, for the one fiche whose primary key is id.
	 */
	public TreeMap<String, List<String>> getFicheById(int id) {
		TreeMap<String, List<String>> localMap = new TreeMap<String, List<String>>();
		String sql = "SELECT " + ENT_COLUMN + ", " + OPT_COLUMN + ", "
				+ REF_COLUMN + ", " + PK_COLUMN + ", " + FICHE_INFO + ", "
				+ FICHE_SECTION + ", " + FICHE_IMAGE + ", " + FICHE_NAME + ", "
				+ PINS_ENABLED + ", " + FICHE_SMALL_IMAGE + " FROM "
				+ FICHE_TABLE + " WHERE " + PK_COLUMN + " = "+id;
		Cursor localCursor = getReadableDatabase().rawQuery(sql, null);
		localCursor.moveToFirst();

		localMap.put(PK_COLUMN, cursorToList(localCursor, PK_COLUMN));
		localMap.put(ENT_COLUMN, cursorToList(localCursor, ENT_COLUMN));
		localMap.put(OPT_COLUMN, cursorToList(localCursor, OPT_COLUMN));
		localMap.put(REF_COLUMN, cursorToList(localCursor, REF_COLUMN));
		localMap.put(FICHE_INFO, cursorToList(localCursor, FICHE_INFO));
		localMap.put(FICHE_SECTION, cursorToList(localCursor, FICHE_SECTION));
		localMap.put(FICHE_IMAGE, cursorToList(localCursor, FICHE_IMAGE));
		localMap.put(PINS_ENABLED, cursorToList(localCursor, PINS_ENABLED));
		localMap.put(FICHE_NAME, cursorToList(localCursor, FICHE_NAME));
		localMap.put(FICHE_SMALL_IMAGE, cursorToList(localCursor, FICHE_SMALL_IMAGE));
		localCursor.close();


		return localMap;
	}
	
	/**
	 * Finds fiches that own a pin whose ZNAME equals name exactly, not in normalized form; several
	 * fiches can match. SELECT * is used, but only the ten columns below go into the map.
	 */
	public TreeMap<String, List<String>> getFicheByPinName(String name) {
		TreeMap<String, List<String>> localMap = new TreeMap<String, List<String>>();
		String sql = "SELECT * FROM "
				+ FICHE_TABLE + " WHERE " + PK_COLUMN + " IN (SELECT " + PINS_FICHE + " FROM "+ PINS_TABLE +" WHERE ZNAME = '"+ SQLescape(name)+"')";
		Cursor localCursor = getReadableDatabase().rawQuery(sql, null);
		localCursor.moveToFirst();

		localMap.put(PK_COLUMN, cursorToList(localCursor, PK_COLUMN));
		localMap.put(ENT_COLUMN, cursorToList(localCursor, ENT_COLUMN));
		localMap.put(OPT_COLUMN, cursorToList(localCursor, OPT_COLUMN));
		localMap.put(REF_COLUMN, cursorToList(localCursor, REF_COLUMN));
		localMap.put(FICHE_INFO, cursorToList(localCursor, FICHE_INFO));
		localMap.put(FICHE_SECTION, cursorToList(localCursor, FICHE_SECTION));
		localMap.put(FICHE_IMAGE, cursorToList(localCursor, FICHE_IMAGE));
		localMap.put(PINS_ENABLED, cursorToList(localCursor, PINS_ENABLED));
		localMap.put(FICHE_NAME, cursorToList(localCursor, FICHE_NAME));
		localMap.put(FICHE_SMALL_IMAGE, cursorToList(localCursor, FICHE_SMALL_IMAGE));
		localCursor.close();


		return localMap;
	}
	
	/**
	 * All pins of one fiche, with their stored positions.
	 */
	public TreeMap<String, List<String>> getFichePinsTreeMap(int ficheId) {
		TreeMap<String, List<String>> localMap = new TreeMap<String, List<String>>();
		String sql = "SELECT " + PINS_FICHE + ", " + PINS_POSX + ", "+PK_COLUMN+", " + PINS_POSY + ", " + PINS_NAME + " FROM "
				+ PINS_TABLE + " WHERE " + PINS_FICHE + " = " + ficheId;
		Cursor localCursor = getReadableDatabase().rawQuery(sql, null);
		localCursor.moveToFirst();

		localMap.put(PK_COLUMN, cursorToList(localCursor, PK_COLUMN));
		localMap.put(PINS_FICHE, cursorToList(localCursor, PINS_FICHE));
		localMap.put(PINS_POSX, cursorToList(localCursor, PINS_POSX));
		localMap.put(PINS_POSY, cursorToList(localCursor, PINS_POSY));
		localMap.put(PINS_NAME, cursorToList(localCursor, PINS_NAME));
		localCursor.close();

		return localMap;
	}
	
	/**
	 * Html.fromHtml drops the markup, then the regex turns literal backslash sequences \r\n and \n
	 * into real line breaks: the characters a\nb become a, a newline, then b.
	 */
	public String txtFromHTML(String html) {
		return Html.fromHtml(html).toString().replaceAll("(\\\\r\\\\n|\\\\n)",
				"\\\n");
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal: l'os becomes l''os.
	 * value must not be null.
	 */
	public String SQLescape(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Œ and œ become Oe and oe; NFD splits accents from letters and the non-ASCII pass drops them:
	 * "Oedème" becomes "Oedeme". Characters with no ASCII base are removed entirely.
	 */
	private static String normalize(String value) {
		value = value.replace("Œ", "Oe");
		value = value.replace("œ", "oe");
		return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}

	public void normalizeTable(String table, String column) {
		String SQL = "PRAGMA table_info(" + table + ")";
		Cursor query = getReadableDatabase().rawQuery(SQL, null);
		query.moveToFirst();
		List<String> existingColumns = cursorToList(query, PRAGMA_NAME);
		query.close();
		if (!existingColumns.contains(NORM_COLUMN)) {
			SQL = "ALTER TABLE " + table + " ADD COLUMN " + NORM_COLUMN
					+ " TEXT";
			getWritableDatabase().execSQL(SQL);
			SQL = "SELECT " + column + ", " + PK_COLUMN + " FROM " + table;
			query = getReadableDatabase().rawQuery(SQL, null);

			query.moveToFirst();
			// values and rowIds come from the same cursor and are read at the same index i,
			// pairing each name with its row.
			List<String> values = cursorToList(query, column);
			List<String> rowIds = cursorToList(query, PK_COLUMN);
			for (int i =0;i<rowIds.size();i++){
				String value = values.get(i);
				String rowId = rowIds.get(i);
				
				String normalized = normalize(value);
				ContentValues values2 = new ContentValues();
				values2.put(NORM_COLUMN, normalized);
				// Each row is updated on its own, by primary key.
				getWritableDatabase().update(table, values2, PK_COLUMN+" = "+rowId, null);
			}
			query.close();
		}
	}

}
