/*
 * Stores a user's favorites, quiz scores and pins in a local SQLite database, reached through one
 * shared helper instance. getInstance creates that helper and then adds an accent-stripped title
 * column to Favorites when it is missing; addFavorite, updateFavorite and searchFavorites all
 * depend on that column. Writes use ContentValues or SQL strings built by concatenation, where
 * quoted text has its single quotes doubled. Reads walk a cursor once and return a TreeMap from
 * column-name constants to parallel lists, in which index i of every list belongs to the same row.
 */
package com.dorrivia.netter2015.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class UserDB extends SQLiteOpenHelper {
	public static final String ID_COLUMN = "id";
	public static final String TITLE_COLUMN = "title";
	public static final String SMALL_IMAGE_COLUMN = "smallimage";
	public static final String IMAGE_COLUMN = "image";
	public static final String INFO_COLUMN = "info";
	public static final String SECTION_COLUMN = "section";
	public static final String BODYPART_COLUMN = "bodypart";
	/**
	 * onCreate never creates this column. normalizeTable adds it later, as the last column of
	 * Favorites.
	 */
	public static final String NORM_COLUMN = "NORMALISED";
	public static final String PINS_ENABLED = "PINS_ENABLED";
	public static final String X100_COLUMN = "X100";
	public static final String Y100_COLUMN = "Y100";
	public static final String FICHE_ID_COLUMN = "ficheId";
	public static final String CORRECT_ANSWERS_COLUMN = "correct";
	public static final String TOTAL_ANSWERS_COLUMN = "total";
	public static final String DATE_COLUMN = "date";
	
	public static final String PRAGMA_NAME = "name";
	
	
	private static final String FAVORITES_TABLE = "Favorites";
	private static final String QUIZES_TABLE = "Quizes";
	private static final String PINS_TABLE = "Pins";

	private static final String DB_NAME = "UserDB";

	/**
	 * Shared by every caller. It is set on the first getInstance call and keeps the Context passed
	 * on that call.
	 */
	private static UserDB instance;

	/**
	 * On the first call this opens the database, which runs onCreate for a new file, and then runs
	 * normalizeTable once. Later calls return the same object and skip both steps.
	 */
	public static UserDB getInstance(Context context) {
		if (instance == null) {
			instance = new UserDB(context, DB_NAME, null, 1);
			instance.normalizeTable(FAVORITES_TABLE, TITLE_COLUMN);
		}
		return instance;
	}

	private UserDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs only when the database file does not exist yet. Favorites has no primary key, so
	 * addFavorite keeps ids unique by deleting any existing row before it inserts.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS `" + FAVORITES_TABLE + "` (" +
				"`" + ID_COLUMN + "` TEXT," +
				"`" + TITLE_COLUMN + "` TEXT," +
				"`" + SMALL_IMAGE_COLUMN + "` TEXT," +
				"`" + IMAGE_COLUMN + "` TEXT," +
				"`" + INFO_COLUMN + "` TEXT," +
				"`" + BODYPART_COLUMN + "` TEXT," +
				"`" + SECTION_COLUMN + "` TEXT," +
				"`" + PINS_ENABLED + "` INTEGER)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS `" + QUIZES_TABLE + "` (" +
				"`" + ID_COLUMN + "` INTEGER PRIMARY KEY AUTOINCREMENT," +
				"`" + FICHE_ID_COLUMN + "` INTEGER," +
				"`" + CORRECT_ANSWERS_COLUMN + "` INTEGER," +
				"`" + TOTAL_ANSWERS_COLUMN + "` INTEGER," +
				"`" + DATE_COLUMN + "` DATETIME DEFAULT CURRENT_TIMESTAMP)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS `" + PINS_TABLE + "` (" +
				"`" + ID_COLUMN + "` INTEGER PRIMARY KEY AUTOINCREMENT," +
				"`" + FICHE_ID_COLUMN + "` INTEGER," +
				"`" + TITLE_COLUMN + "` TEXT," +
				"`" + X100_COLUMN + "` TEXT," +
				"`" + Y100_COLUMN + "` TEXT)");
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. The x and y
	 * doubles go into TEXT columns and are stored as text, which is why getPins reads them back
	 * with getString.
	 */
	public long addPin(int ficheId, String name, double x, double y) {
		ContentValues vals = new ContentValues();
		vals.put(FICHE_ID_COLUMN, ficheId);
		vals.put(TITLE_COLUMN, name);
		vals.put(X100_COLUMN, x);
		vals.put(Y100_COLUMN, y);
		return getWritableDatabase().insert(PINS_TABLE, null, vals);
	}
	
	/**
	 * Deletes the single pin whose auto-increment id matches, for example an id returned by
	 * addPin.
	 */
	public void removePin(long id) {
		getWritableDatabase().execSQL("DELETE FROM " + PINS_TABLE + " WHERE " + ID_COLUMN + " = " + id);
	}
	
	/**
	 * Recomputes the accent-stripped title from the new name so that searchFavorites keeps
	 * matching it. If no row has this id, nothing is updated and no row is inserted.
	 */
	public void updateFavorite(int id, String name, String smallimage, String image, int info, int section, int bodypart, int pins_enabled) {
		String normalised = Normalizer.normalize(name, Normalizer.Form.NFD);
		normalised = normalised.replaceAll("[^\\p{ASCII}]", "");
		ContentValues values = new ContentValues();
		values.put(TITLE_COLUMN, name);
		values.put(SMALL_IMAGE_COLUMN, smallimage);
		values.put(IMAGE_COLUMN, image);
		values.put(INFO_COLUMN, info);
		values.put(SECTION_COLUMN, section);
		values.put(BODYPART_COLUMN, bodypart);
		values.put(PINS_ENABLED, pins_enabled);
		values.put(NORM_COLUMN, normalised);
		String where = ID_COLUMN + " = " + id;
		getWritableDatabase().update(FAVORITES_TABLE, values, where, null);
	}
	
	/**
	 * Rewrites the name and coordinates of one pin. Its fiche id stays the same.
	 */
	public void updatePin(long id, String name, double x, double y) {
		ContentValues values = new ContentValues();
		values.put(TITLE_COLUMN, name);
		values.put(X100_COLUMN, x);
		values.put(Y100_COLUMN, y);
		String where = ID_COLUMN + " = " + id;
		getWritableDatabase().update(PINS_TABLE, values, where, null);
	}
	
	/**
	 * Collects every pin of one fiche into five parallel string lists keyed by column name. If
	 * there are no pins, the map still holds all five keys, each with an empty list.
	 */
	public TreeMap<String, List<String>> getPins(int ficheId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT `" + ID_COLUMN + "`, `" + FICHE_ID_COLUMN + "`, `" + TITLE_COLUMN + "`, `" + X100_COLUMN + "`, `" + Y100_COLUMN + "` FROM `" + PINS_TABLE + "` WHERE " + FICHE_ID_COLUMN + " = " + ficheId, null);
		
		TreeMap<String, List<String>> results = new TreeMap<String, List<String>>();
		List<String> ids = new ArrayList<String>();
		List<String> ficheIds = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		List<String> x100s = new ArrayList<String>();
		List<String> y100s = new ArrayList<String>();
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
		// runs.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			ids.add(cursor.getString(cursor.getColumnIndex(ID_COLUMN)));
			ficheIds.add(cursor.getString(cursor.getColumnIndex(FICHE_ID_COLUMN)));
			names.add(cursor.getString(cursor.getColumnIndex(TITLE_COLUMN)));
			x100s.add(cursor.getString(cursor.getColumnIndex(X100_COLUMN)));
			y100s.add(cursor.getString(cursor.getColumnIndex(Y100_COLUMN)));
			cursor.moveToNext();
		}
		results.put(ID_COLUMN, ids);
		results.put(FICHE_ID_COLUMN, ficheIds);
		results.put(TITLE_COLUMN, names);
		results.put(X100_COLUMN, x100s);
		results.put(Y100_COLUMN, y100s);
		cursor.close();
		return results;
	}
	
	/**
	 * Deletes every quiz result stored for this fiche.
	 */
	public void resetQuizes(int ficheId) {
		getWritableDatabase().execSQL("DELETE FROM " + QUIZES_TABLE + " WHERE " + FICHE_ID_COLUMN + " = " + ficheId);
	}
	
	/**
	 * The numbers are written as quoted literals, and the INTEGER columns convert them back to
	 * integers. The date column takes its CURRENT_TIMESTAMP default.
	 */
	public void addQuiz(int ficheId, int correct, int total) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("INSERT INTO " + QUIZES_TABLE + " (" + FICHE_ID_COLUMN + ", " + CORRECT_ANSWERS_COLUMN + ", " + TOTAL_ANSWERS_COLUMN +  ")  VALUES"
				+ "('" + ficheId + "','" + correct + "','" + total + "')");
	}
	
	/**
	 * Same layout as getPins, but the lists are raw. Four of them hold Integer values and the date
	 * list holds String values, so callers must cast by key.
	 */
	@SuppressWarnings("rawtypes")
	public TreeMap<String, List> getQuizes(int ficheId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT `" + ID_COLUMN + "`, `" + FICHE_ID_COLUMN + "`, `" + CORRECT_ANSWERS_COLUMN + "`, `" + TOTAL_ANSWERS_COLUMN + "`, `" + DATE_COLUMN + "` FROM `" + QUIZES_TABLE + "` WHERE " + FICHE_ID_COLUMN + " = " + ficheId, null);
		List ids = new ArrayList<Integer>();
		List ficheIds = new ArrayList<Integer>();
		List correct = new ArrayList<Integer>();
		List total = new ArrayList<Integer>();
		List date = new ArrayList<String>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			ids.add(cursor.getInt(cursor.getColumnIndex(ID_COLUMN)));
			ficheIds.add(cursor.getInt(cursor.getColumnIndex(FICHE_ID_COLUMN)));
			correct.add(cursor.getInt(cursor.getColumnIndex(CORRECT_ANSWERS_COLUMN)));
			total.add(cursor.getInt(cursor.getColumnIndex(TOTAL_ANSWERS_COLUMN)));
			// CURRENT_TIMESTAMP stores UTC text in the form YYYY-MM-DD HH:MM:SS, and it is read
			// back unchanged.
			date.add(cursor.getString(cursor.getColumnIndex(DATE_COLUMN)));
			cursor.moveToNext();
		}
		TreeMap<String, List> results = new TreeMap<String, List>();
		results.put(ID_COLUMN, ids);
		results.put(FICHE_ID_COLUMN, ficheIds);
		results.put(CORRECT_ANSWERS_COLUMN, correct);
		results.put(TOTAL_ANSWERS_COLUMN, total);
		results.put(DATE_COLUMN, date);
		cursor.close();
		return results;
	}
	
	/**
	 * Returns true when at least one Favorites row has this id. The id is quoted as text to match
	 * the TEXT column.
	 */
	public boolean isFavorite(String id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + ID_COLUMN + " FROM " + FAVORITES_TABLE + " WHERE " + ID_COLUMN + " = '" + SQLescape(String.valueOf(id)) + "'", null);
		boolean isFavorite = (cursor.getCount() > 0);
		cursor.close();
		return isFavorite;
	}
	
	/**
	 * COUNT(*) always returns exactly one row, so moveToFirst succeeds even on an empty table and
	 * the result is 0.
	 */
	public int getFavoritesCount() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT COUNT(*) AS fcount FROM " + FAVORITES_TABLE, null);
		c.moveToFirst();
		int count = c.getInt(c.getColumnIndex("fcount"));
		c.close();
		return count;
	}
	
	/**
	 * Returns every favorite sorted by the original title, as eight parallel string lists keyed by
	 * column name. Integer columns come back as their text form.
	 */
	public TreeMap<String, List<String>> getFavorites() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT `" + ID_COLUMN + "`, `" + TITLE_COLUMN + "`, `" + SMALL_IMAGE_COLUMN + "`, `" + IMAGE_COLUMN + "`, `" + INFO_COLUMN +
				"`, `" + PINS_ENABLED + "`, `" + SECTION_COLUMN + "`, `" + BODYPART_COLUMN + "` FROM `" + FAVORITES_TABLE + "` ORDER BY `" + TITLE_COLUMN +"`", null);

		TreeMap<String, List<String>> results = new TreeMap<String, List<String>>();
		List<String> ids = new ArrayList<String>();
		List<String> titles = new ArrayList<String>();
		List<String> smallimage = new ArrayList<String>();
		List<String> images = new ArrayList<String>();
		List<String> infobuttons = new ArrayList<String>();
		List<String> sections = new ArrayList<String>();
		List<String> bodyparts = new ArrayList<String>();
		List<String> pins_enableds = new ArrayList<String>();
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			ids.add(cursor.getString(cursor.getColumnIndex(ID_COLUMN)));
			titles.add(cursor.getString(cursor.getColumnIndex(TITLE_COLUMN)));
			smallimage.add(cursor.getString(cursor.getColumnIndex(SMALL_IMAGE_COLUMN)));
			images.add(cursor.getString(cursor.getColumnIndex(IMAGE_COLUMN)));
			infobuttons.add(cursor.getString(cursor.getColumnIndex(INFO_COLUMN)));
			sections.add(cursor.getString(cursor.getColumnIndex(SECTION_COLUMN)));
			bodyparts.add(cursor.getString(cursor.getColumnIndex(BODYPART_COLUMN)));
			pins_enableds.add(cursor.getString(cursor.getColumnIndex(PINS_ENABLED)));
			cursor.moveToNext();
		}
		results.put(ID_COLUMN, ids);
		results.put(TITLE_COLUMN, titles);
		results.put(SMALL_IMAGE_COLUMN, smallimage);
		results.put(IMAGE_COLUMN, images);
		results.put(INFO_COLUMN, infobuttons);
		results.put(SECTION_COLUMN, sections);
		results.put(BODYPART_COLUMN, bodyparts);
		results.put(PINS_ENABLED, pins_enableds);
		cursor.close();
		return results;
	}
	
	/**
	 * Passing -1 as the body part means the results are not filtered by body part.
	 */
	public TreeMap<String, List<String>> searchFavorites(String search) {
		return searchFavorites(search, -1);
	}
	
	/**
	 * The result has the same layout as getFavorites. NORMALISED is selected here but is not
	 * copied into the map.
	 */
	public TreeMap<String, List<String>> searchFavorites(String search, int bodypart) {
		// Doubling quotes keeps the search text inside the LIKE literal. Stripped of accents as the
		// title is, it is matched as a substring of the accent-stripped title.
		search = search.replaceAll("'", "''");
		search = Normalizer.normalize(search, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
		SQLiteDatabase db = getReadableDatabase();
		// When bodypart is not -1, the query adds an exact match on the body part column. For
		// example, bodypart 3 becomes AND bodypart = '3'.
		Cursor cursor = db.rawQuery("SELECT `" + ID_COLUMN + "`, `" + TITLE_COLUMN + "`, `" + SMALL_IMAGE_COLUMN + "`, `" + IMAGE_COLUMN + "`, `" + INFO_COLUMN +
				"`, `" + PINS_ENABLED + "`, `" + SECTION_COLUMN + "`, `" + NORM_COLUMN + "`, `" + BODYPART_COLUMN + "` FROM `" + FAVORITES_TABLE + "` WHERE `" + NORM_COLUMN + "` LIKE '%" + search + "%' COLLATE LOCALIZED" + (bodypart != -1 ? " AND `" + BODYPART_COLUMN + "` = '" + bodypart + "'" : "") + " ORDER BY `" + TITLE_COLUMN +"`", null);

		TreeMap<String, List<String>> results = new TreeMap<String, List<String>>();
		List<String> ids = new ArrayList<String>();
		List<String> titles = new ArrayList<String>();
		List<String> smallimage = new ArrayList<String>();
		List<String> images = new ArrayList<String>();
		List<String> infobuttons = new ArrayList<String>();
		List<String> sections = new ArrayList<String>();
		List<String> bodyparts = new ArrayList<String>();
		List<String> pins_enableds = new ArrayList<String>();
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			ids.add(cursor.getString(cursor.getColumnIndex(ID_COLUMN)));
			titles.add(cursor.getString(cursor.getColumnIndex(TITLE_COLUMN)));
			smallimage.add(cursor.getString(cursor.getColumnIndex(SMALL_IMAGE_COLUMN)));
			images.add(cursor.getString(cursor.getColumnIndex(IMAGE_COLUMN)));
			infobuttons.add(cursor.getString(cursor.getColumnIndex(INFO_COLUMN)));
			sections.add(cursor.getString(cursor.getColumnIndex(SECTION_COLUMN)));
			bodyparts.add(cursor.getString(cursor.getColumnIndex(BODYPART_COLUMN)));
			pins_enableds.add(cursor.getString(cursor.getColumnIndex(PINS_ENABLED)));
			cursor.moveToNext();
		}
		results.put(ID_COLUMN, ids);
		results.put(TITLE_COLUMN, titles);
		results.put(SMALL_IMAGE_COLUMN, smallimage);
		results.put(IMAGE_COLUMN, images);
		results.put(INFO_COLUMN, infobuttons);
		results.put(SECTION_COLUMN, sections);
		results.put(BODYPART_COLUMN, bodyparts);
		results.put(PINS_ENABLED, pins_enableds);
		cursor.close();
		return results;
	}
	
	/**
	 * Removing first turns a repeat add of the same id into a replacement instead of a duplicate
	 * row. The normalized title strips accents the same way searchFavorites strips them from the
	 * search text.
	 */
	public void addFavorite(int id, String title, String smallImage, String image, int infobutton, int section, int body_part, int pins_enabled) {
		removeFavorite(String.valueOf(id));
		String normalized = Normalizer.normalize(title, Normalizer.Form.NFD);
		normalized = normalized.replaceAll("[^\\p{ASCII}]", "");
		SQLiteDatabase db = getWritableDatabase();
		// This is a positional insert, so the values must follow the table's column order: id,
		// title, smallimage, image, info, bodypart, section, PINS_ENABLED, then NORMALISED. That
		// last column exists only after normalizeTable has run.
		db.execSQL("INSERT INTO " + FAVORITES_TABLE + " VALUES" +
				"('" + id + "','" + SQLescape(title) + "','" + SQLescape(String.valueOf(smallImage)) + "','" + SQLescape(String.valueOf(image)) + "','" + infobutton + "','" + body_part + "','" + section + "','" + pins_enabled + "','" + SQLescape(normalized) + "')");
	}
	
	/**
	 * Deletes every Favorites row with this id. addFavorite calls it before each insert.
	 */
	public void removeFavorite(String id) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM " + FAVORITES_TABLE + " WHERE " + ID_COLUMN + " = '" + SQLescape(String.valueOf(id)) + "'");
	}

	/**
	 * Doubles single quotes so the text stays inside a quoted SQL literal. For example, O'Neil
	 * becomes O''Neil.
	 */
	public String SQLescape(String str) {
		return str.replace("'", "''");
	}

	/**
	 * The helper is always built with version 1, so this never runs. Schema changes are made by
	 * normalizeTable instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/* Adds an accent-stripped copy of the given column, used by searchFavorites, if the table lacks it */
	public void normalizeTable(String table, String column){
		// Each row of table_info describes one column of the table. The table name is concatenated
		// directly into the query.
		String query = "PRAGMA table_info("+table+")";
		
		Cursor c = this.getReadableDatabase().rawQuery(query, null);
		c.moveToFirst();
		
		List<String> columns = this.cursorToList(c, PRAGMA_NAME);
		
		c.close();
		
		// The check makes the migration run only once per database. After the column exists, later
		// calls do nothing.
		if(!columns.contains(NORM_COLUMN)){
			query = "ALTER TABLE " + table + " ADD COLUMN "+NORM_COLUMN+" TEXT";
			this.getWritableDatabase().execSQL(query);
			
			// Existing rows are backfilled so that titles stored before the column existed can
			// also be found by searchFavorites.
			query = "SELECT " + column + ", id FROM "+ table;
			
			c = this.getReadableDatabase().rawQuery(query, null);
			
			c.moveToFirst();
			
			List<String> values = this.cursorToList(c, column);
			// cursorToList rewinds the cursor before each pass, so values.get(i) and ids.get(i)
			// come from the same row.
			List<String> ids = this.cursorToList(c, "id");
			
			for(int i = 0;i<ids.size();i++){
				String value = values.get(i);
				String id = ids.get(i);
				
				// NFD splits accented letters into a base letter plus combining marks, and
				// removing non-ASCII characters drops the marks. For example, é becomes e.
				String normalised = Normalizer.normalize(value, Normalizer.Form.NFD);
				normalised = normalised.replaceAll("[^\\p{ASCII}]", "");
				
				ContentValues val = new ContentValues();
				val.put(NORM_COLUMN, normalised);
				
				this.getWritableDatabase().update(table, val, "id = "+id, null);
			}
			c.close();
			
		}
	}
	
	/**
	 * Rewinds the cursor and reads one column from every row, so several calls can read the same
	 * cursor. The caller keeps ownership of the cursor and must close it.
	 */
	protected static List<String> cursorToList(Cursor c, String key){
		c.moveToFirst();
		
		List<String> ret = new ArrayList<String>();
		
		while(!c.isAfterLast()){
			ret.add(c.getString(c.getColumnIndex(key)));
			c.moveToNext();
		}
		return ret;
	}
}
