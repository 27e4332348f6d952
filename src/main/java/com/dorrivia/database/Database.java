/*
 * Keeps a SQLite file in sync with a bundled source stream and shares one connection to it. The
 * file is copied over when it is missing or cannot be opened, and also when its byte count differs
 * from the source and the database is read-only. Construction runs createDataBase, which asks
 * checkDataBase for a state and calls copyDataBase when the file must be replaced; openDataBase
 * repeats that check. The nbDbEnCours counter makes the first openDataBase open myDataBase and the
 * matching last close shut it, with listener callbacks around both. Cursor helpers turn result
 * sets into lists for subclasses.
 */
package com.dorrivia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public abstract class Database extends SQLiteOpenHelper
{

    /**
     * Number of openDataBase calls not yet matched by close; the connection is opened only at 0
     * and closed only at 1.
     */
    private int							nbDbEnCours;
    private String						path             = "";
    private String						name             = "";
    /**
     * When true, a local file whose size differs from the source is kept, so local edits survive;
     * when false, it is replaced by a fresh copy.
     */
    private boolean						canBeModif;
    private DatabaseListener			databaseListener = null;
    private enum DB_STATE
    {
        OK, DIFFERENT, NOK;
    }

    protected Context					context;
    protected SQLiteDatabase			myDataBase;
    /**
     * Source bytes for the copy; null when the asset could not be opened, or after one copy.
     */
    private InputStream					inputStream;

    public Database(Context context, InputStream is, String newPath, String name, String extension, boolean canBeModif) throws IOException
    {
        super(context, name, null, 1);
        this.context = context;
        this.path = newPath;
        // Path and name are joined by plain concatenation, so the path must end with a separator.
        if (!newPath.endsWith("/"))
            this.path += "/";
        this.name = name;
        this.canBeModif = canBeModif;
        this.inputStream = is;
        createDataBase();
    }

    public Database(Context context, String name, String extension, boolean canBeModif, int version) throws IOException
    {
        super(context, name, null, version);
        this.context = context;
        // The directory SQLiteOpenHelper opens "name" from, so the copy is the file the queries read.
        this.path = context.getDatabasePath(name).getParent() + "/";
        this.name = name;
        this.canBeModif = canBeModif;
        try
        {
            // If the asset is missing, inputStream stays null and copyDataBase can only create an
            // empty file.
            this.inputStream = this.context.getAssets().open(name + extension);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        createDataBase();
    }

    private void createDataBase() throws IOException
    {
        boolean dbExist;
        // OK keeps the file. DIFFERENT keeps it only when canBeModif is set. Otherwise the file is
        // deleted and recopied. Example: a 4096-byte source and an 8192-byte local file with
        // canBeModif false give DIFFERENT, so the file is deleted and copied again.
        DB_STATE state = checkDataBase();
        if (state == DB_STATE.OK)
        {
            dbExist = true;
        }
        else
        {
            if ((this.canBeModif) && (state == DB_STATE.DIFFERENT))
            {
                dbExist = true;
            }
            else
            {
                dbExist = false;
                try
                {
                    new File(this.path + this.name).delete();
                }
                catch (Exception e)
                {
                }
            }
        }
        if (!dbExist)
        {
            try
            {
                this.copyDataBase();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
                // Leaves at least an empty file at the path when the copy fails.
                new File(this.path + this.name).createNewFile();
            }

        }
    }

    /**
     * Vérification de l'état de la base de données
     * 
     * @return OK si elle existe et correspond à la source, DIFFERENT si sa
     *         taille diffère de la source, NOK sinon
     */
    private DB_STATE checkDataBase()
    {
        SQLiteDatabase checkDB = null;
        try
        {
            // Opened only to test that the file is a readable database; a failure leaves checkDB
            // null.
            checkDB = SQLiteDatabase.openDatabase(this.path + this.name, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            if (!new File(this.path + this.name).exists())
            { return DB_STATE.NOK; }

            if (checkDB == null)
            {
                // A file that exists but cannot be opened is removed so a fresh copy replaces it.
                new File(this.path + this.name).delete();
                return DB_STATE.NOK;
            }

            // Only byte counts are compared, so a local file with the same size as the source but
            // different content still counts as OK. Once the source is copied, there is none.
            if (this.inputStream != null && this.inputStream.available() != new File(this.path + this.name).length())
            { return DB_STATE.DIFFERENT; }
        }
        catch (Exception e)
        {
            // Any error while comparing sizes counts as NOK, which leads to deletion and a recopy.
            return DB_STATE.NOK;
        }
        finally
        {
            // Runs on every return path, including the early ones, so the probe connection is
            // always released.
            if (checkDB != null)
            {
                checkDB.close();
            }
        }
        return DB_STATE.OK;
    }

    /**
     * Copie de la base de données
     * 
     * @throws IOException
     */
    private void copyDataBase() throws IOException
    {
        int length;
        File createFile;
        OutputStream outputStream;
        byte[] buffer;
        /*
         * Open the empty db as the output stream
         */
        createFile = new File(this.path, this.name);
        // Creates the parent directory on first run, before the empty target file.
        createFile.getParentFile().mkdirs();
        createFile.createNewFile();
        if (this.inputStream != null)
        {
            outputStream = new FileOutputStream(createFile);
            try
            {
                /*
                 * transfer bytes from the inputfile to the outputfile
                 */
                buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop.
                while ((length = this.inputStream.read(buffer)) > 0)
                {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            }
            finally
            {
                /*
                 * Close the streams. The source is used up: later checks only probe the copy.
                 */
                outputStream.close();
                this.inputStream.close();
                this.inputStream = null;
            }
        }
    }

    public void openDataBase() throws SQLException
    {
        if (this.databaseListener != null)
        {
            this.databaseListener.onOpening();
        }
        try
        {
            // Re-runs the file check on every call, even while the connection is already open, so
            // a file deleted since construction is recreated first.
            this.createDataBase();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        if (this.nbDbEnCours == 0)
        {
            // Opened without a create flag, so this relies on createDataBase having left a file at
            // the path.
            this.myDataBase = SQLiteDatabase.openDatabase(this.path + this.name, null, SQLiteDatabase.OPEN_READWRITE);
            try
            {
                this.myDataBase.setLocale(Locale.FRANCE);
            }
            catch (Exception e)
            {
            }
        }
        this.nbDbEnCours++;
        if (this.databaseListener != null)
        {
            this.databaseListener.onOpened();
        }
    }

    @Override
    public synchronized void close()
    {
        if (this.databaseListener != null)
        {
            this.databaseListener.onClosing();
        }
        try
        {
            // Only the close matching the first open releases the connection; with a count of 3,
            // the first two closes only decrement.
            if ((this.nbDbEnCours == 1) && (this.myDataBase != null))
            {
                this.myDataBase.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        this.nbDbEnCours--;
        // Clamped so that extra close calls cannot leave the counter negative, which would stop
        // the next openDataBase from reopening.
        if (this.nbDbEnCours < 0)
        {
            this.nbDbEnCours = 0;
        }
        if (this.databaseListener != null)
        {
            this.databaseListener.onClosed();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            db.setLocale(Locale.FRANCE);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    @Override
    public void onConfigure(SQLiteDatabase db)
    {
        super.onConfigure(db);
        // Applied to every connection the helper itself opens, before onCreate or onUpgrade run.
        db.setLocale(Locale.FRANCE);
    }

    protected static List<String> cursorToList(Cursor c, String index)
    {
        // Starts at the first row whatever the cursor's position. An empty cursor gives an empty
        // list. The cursor is left open for the caller.
        c.moveToFirst();
        List<String> l = new ArrayList<String>();
        while (!c.isAfterLast())
        {
            l.add(c.getString(c.getColumnIndex(index)));
            c.moveToNext();
        }
        return l;
    }

    protected List<String> cursorToListInverted(Cursor c, String index)
    {
        c.moveToFirst();
        List<String> l = new ArrayList<String>();
        while (!c.isAfterLast())
        {
            // Inserting at index 0 reverses row order: rows a, b, c give [c, b, a].
            l.add(0, c.getString(c.getColumnIndex(index)));
            c.moveToNext();
        }
        return l;
    }

    protected TreeMap<String, List<String>> cursorToTreeMap(Cursor c, String[] indexes)
    {
        c.moveToFirst();
        TreeMap<String, List<String>> l = new TreeMap<String, List<String>>();
        for (String ind : indexes)
        {
            // Lists are created up front, so a column on an empty cursor still maps to an empty
            // list. A name repeated in indexes shares one list and receives two values per row.
            l.put(ind, new ArrayList<String>());
        }
        while (!c.isAfterLast())
        {
            for (String ind : indexes)
            {
                // Each row adds one value per column, so all lists have equal length and index i
                // is row i.
                l.get(ind).add(c.getString(c.getColumnIndex(ind)));
            }
            c.moveToNext();
        }
        return l;
    }

    /**
     * Only one listener is kept; passing null removes it.
     */
    public void setOnDatabaseListener(DatabaseListener databaseListener)
    {
        this.databaseListener = databaseListener;
    }

}
