/*
 * Brings the catalog rows up to the version reported by IMagicDbAdapter by reading six raw XML
 * resources. onCreate opens the adapter, and fillDataBase compares the stored version with the
 * adapter's version; if the stored one is lower, LoadCatalogTask parses each resource with SAX
 * into sitesList. It then either builds the tree from scratch or updates rows by title and removes
 * stale rows. mDbHelper, sitesList, siteListSize and currentDBVersion are shared between these
 * steps, so openDB and fillDataBase must run before the task. Either way the activity finishes
 * with result code 1.
 */
package com.lanleria.android.imagecommon.database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lanleria.android.imagecommon.R;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FillDataBaseActivity extends Activity {

    /**
     * Opened in openDB and closed in onDestroy; every database call in this class goes through it
     * via getDBAdapter.
     */
    protected IMagicDbAdapter mDbHelper;

    /**
     * Result of the latest XML parse, read from MyXMLHandler's static field; one index i addresses
     * the same entry across its title, parentTitle, URL and other lists.
     */
    protected SitesList sitesList = null;

    /**
     * Number of parsed entries, taken from the parentTitle list; index 0 is the root and is never
     * written as a row by either build method.
     */
    protected int siteListSize = 0;
    protected long count = 0;

    /**
     * Parent ids given to each catalog's top-level rows when it is built from scratch, e.g.
     * top-level objects get parent "100000".
     */
    public long CONTENT_CONST_FRAMES =                  0;
    public long CONTENT_CONST_OBJECTS =                 100000;
    public long CONTENT_CONST_MASKS =                   200000;
    public long CONTENT_CONST_ART_BRUSHES =             250000;
    public long CONTENT_CONST_ART_OBJECTS =             300000;
    public long CONTENT_CONST_TEXTURES =                500000;

    /**
     * Its decimal string "99999" is the name of the row that keeps the catalog version in its
     * fromDatabaseVersion column.
     */
    public long CONTENT_CONST_DB_VERSION =               99999;

    /**
     * oldDBVersion is the version stored in the database, 0 when absent; currentDBVersion is the
     * adapter's version that the catalog is brought up to.
     */
    protected int oldDBVersion = 0;
    protected int currentDBVersion = 0;


    //open database
    protected void openDB() {
        mDbHelper = new IMagicDbAdapter(this);
        mDbHelper.open();
    }

    //return mDbHelper;
    protected IMagicDbAdapter getDBAdapter() {
        return mDbHelper;
    }

    //List of Sites for Download;
    protected SitesList getSitesList() {
        return sitesList;
    }

    //check database version, return true if it has to be filled.
    protected boolean fillDataBase() {
        // The stored version is read only when rows exist, so an empty table keeps oldDBVersion 0
        // and an adapter version of 1 gives true; stored 3 and adapter 4 gives true, 4 and 4
        // false. Exceptions are swallowed and leave the previous values.
        Cursor c = null;
        try {
            c = getDBAdapter().fetchAllTodos();
            if (c.getCount() > 0) {
                oldDBVersion = getDBVersion();
            }
            currentDBVersion = getDBAdapter().getDataBaseVersion();
            count = c.getCount();
        } catch (Exception ex) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return (oldDBVersion < currentDBVersion);
    }

    //Execute background task to unpack catalog from R.raw into the database
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openDB();
        // Loading runs off the UI thread; when nothing needs loading the activity returns at once
        // with the same result code the task sets.
        if (fillDataBase()) {
            AsyncTask<Long, Long, Long> loadCatalog = new LoadCatalogTask();
            loadCatalog.execute((Long)null);
        } else{
            //complite this actyvity
            Intent in = new Intent();
            setResult(1, in);
            finish();
        }
    }

    //Load site list;
    protected void fillDataFromXML(int rawResourceId, long parentNamberInDataBase, boolean DB_IS_FREE) {

        InputStream in = null;

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // The handler collects entries into a static SitesList that is read back after
            // parsing.
            MyXMLHandler myXMLHandler = new MyXMLHandler();
            xr.setContentHandler(myXMLHandler);

            in = this.getResources().openRawResource(rawResourceId);
            InputSource inp = new InputSource(in);
            xr.parse(inp);

        } catch (Exception e) {
            System.out.println("XML Pasing Excpetion = " + e);
        } finally {
            try{
                in.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        sitesList = MyXMLHandler.sitesList;
        siteListSize = getSitesList().getParentTitle().size();
        // An empty database gets the whole tree inserted under numeric parent ids starting from
        // parentNamberInDataBase; otherwise rows are matched by title and that id is not used.
        if (DB_IS_FREE) {
            buidingTreeInDB(0, parentNamberInDataBase);
        } else {
            buidingTreeInDBUpdateDB();
        }

        // Emptied once the rows are written, before the next resource is parsed.
        getSitesList().clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getDBAdapter() != null) {
            getDBAdapter().close();
        }
    }

    /**
     * Depth-first insert of the children of entry parentNamber: an entry is a child when its
     * parentTitle equals that entry's title, and it is stored under parentNamberInDataBase before
     * its own children go under the row id createTodo returns. Example: root title T at index 0,
     * and entry 1 with parentTitle T is stored with parent "100000" for objects; if that gives row
     * 57, entries whose parentTitle is entry 1's title get parent "57".
     */
    public void buidingTreeInDB(int parentNamber, long parentNamberInDataBase) {

        long noteId = 0;
        String parentTitle = getSitesList().getTitle().get(parentNamber);

        for (int i = 1; i < siteListSize; i++) {

            // Titles act as the link keys, so the whole list is scanned on every call.
            if (getSitesList().getParentTitle().get(i).equals(parentTitle)) {

                noteId = getDBAdapter().createTodo(getSitesList().getDownloadStatus().get(i),
                                                   getSitesList().getTitle().get(i),
                                                   getSitesList().getURL().get(i),
                                                   parentNamberInDataBase + "",
                                                   getSitesList().getPrevId().get(i),
                                                   getSitesList().getImgId().get(i),
                                                   getSitesList().getIsFree().get(i),
                                                   getSitesList().getFromDatabaseVersion().get(i),
                                                   getSitesList().getPriority().get(i),
                                                   "1");

                buidingTreeInDB(i, noteId);
            }
        }
    }

    /**
     * Update path for a non-empty database. Each entry is looked up by title; a missing one is
     * inserted with its parent title string instead of a row id, and an existing one is rewritten
     * only when its XML version beats the stored one, with blank versions counting as 1. Example:
     * stored "2" and XML "3" gives an update, while "3" and "3" leaves the row; updated rows get
     * isUpdated set to currentDBVersion.
     */
    public void buidingTreeInDBUpdateDB() {
        Cursor c = null;
        for (int i = 1; i < siteListSize; i++) {
            // The try is per entry, so a failing item is logged and the rest still run, and the
            // cursor is closed on each pass.
            try {
                String tittle = getSitesList().getTitle().get(i);
                c = getDBAdapter().fetchTodoWithName(tittle);
                if (c.getCount() == 0) {
                    getDBAdapter().createTodoWhithParentNameString(getSitesList().getDownloadStatus().get(i),
                            getSitesList().getTitle().get(i),
                            getSitesList().getURL().get(i),
                            getSitesList().getParentTitle().get(i),
                            getSitesList().getPrevId().get(i),
                            getSitesList().getImgId().get(i),
                            getSitesList().getIsFree().get(i),
                            getSitesList().getFromDatabaseVersion().get(i) == null || getSitesList().getFromDatabaseVersion().get(i).isEmpty() ? "1" : getSitesList().getFromDatabaseVersion().get(i),
                            getSitesList().getPriority().get(i),
                            "1");

                    Log.e("database", "create item: " + tittle);
                } else {
                    c.moveToFirst();

                    String dbVold = c.getString(c.getColumnIndexOrThrow("fromDatabaseVersion"));
                    dbVold = dbVold == null || dbVold.isEmpty() ? "1" : dbVold;
                    int dbVersionOld = Integer.parseInt(dbVold);

                    String dbVcurrent = getSitesList().getFromDatabaseVersion().get(i);
                    dbVcurrent = dbVcurrent == null || dbVcurrent.isEmpty() ? "1" : dbVcurrent;
                    int dbVersionCurrent = Integer.parseInt(dbVcurrent);

                    if (dbVersionOld < dbVersionCurrent) {
                        long rowId = Long.parseLong(c.getString(c.getColumnIndexOrThrow("_id")));
                        getDBAdapter().updateTodo(rowId, getSitesList().getDownloadStatus().get(i),
                                tittle,
                                getSitesList().getURL().get(i),
                                getSitesList().getParentTitle().get(i),
                                getSitesList().getPrevId().get(i),
                                getSitesList().getImgId().get(i),
                                getSitesList().getIsFree().get(i),
                                getSitesList().getFromDatabaseVersion().get(i),
                                getSitesList().getPriority().get(i),
                                currentDBVersion + ""
                        );
                        Log.e("database", "update item: " + tittle);
                    }
                }
            } catch (Exception ex) {
                Log.e(getPackageName(), "Error in transaction: buidingTreeInDBUpdateDB: " + ex.toString());
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    //clean database from old data;
    public void cleanDB() {
        // Walks the rows returned for currentDBVersion and deletes each one whose isUpdated is not
        // "1"; the id is read and the cursor advanced before the delete.
        Cursor c = null;
        try {
            c = getDBAdapter().fetchAllTodosToDelete(currentDBVersion);
            while (!c.isAfterLast()) {
                long rowId = Long.parseLong(c.getString(c.getColumnIndexOrThrow("_id")));
                String s = c.getString(c.getColumnIndexOrThrow("name"));
                String d = c.getString(c.getColumnIndexOrThrow("isUpdated"));
                Log.e("DB", "cleanDB: " + s);
                c.moveToNext();
                if (!"1".equals(d)) {
                    getDBAdapter().deleteTodo(rowId);
                }
            }
        } catch (Exception ex) {
            Log.e(getPackageName(), "Error in transaction: cleanDB: " + ex.toString());
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
    }

    //get information from all xmls;
    protected void fillFromXml( boolean DB_IS_FREE) {
        // Fixed order of the six catalogs, each with its own base parent id.
        fillDataFromXML(R.raw.frames, CONTENT_CONST_FRAMES, DB_IS_FREE);
        fillDataFromXML(R.raw.objects, CONTENT_CONST_OBJECTS, DB_IS_FREE);
        fillDataFromXML(R.raw.masks, CONTENT_CONST_MASKS, DB_IS_FREE);
        fillDataFromXML(R.raw.artbrushes, CONTENT_CONST_ART_BRUSHES, DB_IS_FREE);
        fillDataFromXML(R.raw.art_objects, CONTENT_CONST_ART_OBJECTS, DB_IS_FREE);
        fillDataFromXML(R.raw.textures, CONTENT_CONST_TEXTURES, DB_IS_FREE);
    }

    /**
     * The path is chosen once, before any resource is read, so all six catalogs use it; stale rows
     * are removed only on the update path, after every catalog is done.
     */
    public void loadCatalogInBackground(){
        Cursor c = null;
        boolean DB_IS_FREE;
        try {
            c = getDBAdapter().fetchAllTodos();
            //fewer than 3 rows: database is treated as empty
            DB_IS_FREE = c.getCount() < 3;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        fillFromXml(DB_IS_FREE);
        if (!DB_IS_FREE) {
            cleanDB();
        }
    }

    public class LoadCatalogTask extends AsyncTask<Long, Long, Long> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread while doInBackground runs the load on a worker thread.
            progressDialog = ProgressDialog.show(FillDataBaseActivity.this,
                    FillDataBaseActivity.this.getResources().getString(R.string.progressDialogUnpackingTitle),
                    FillDataBaseActivity.this.getResources().getString(R.string.progressDialogUnpackingText),
                    true);

        }

        @Override
        protected Long doInBackground(Long... references) {
            loadCatalogInBackground();
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The version is written only after the load finishes, so a load that never completes
            // leaves the old version and runs again on the next start.
            updateDBVersion(currentDBVersion);
            //complite this actyvity
            Intent in = new Intent();
            setResult(1, in);
            finish();
        }
    }

    //Mehods for version control;
    protected void createDBVersionField(int Version) {
        try {
            // Inserts the version row with name "99999", the version in fromDatabaseVersion,
            // priority "1", isUpdated set to currentDBVersion and the other fields empty.
            long noteId = getDBAdapter().createTodo("",
                                                    CONTENT_CONST_DB_VERSION + "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    Version + "",
                                                    "1",
                                                    currentDBVersion + ""
            );
           Log.e("IMAGIC", "createDBVersionField: " + noteId);
        } catch (Exception ex) {

            Log.e(getPackageName(), "Error in transaction: createDBVersion: " + ex.toString());
        }
    }

    /**
     * Returns the stored version, or 0 when the version row is absent or its value cannot be read
     * or parsed.
     */
    protected int getDBVersion() {

        Cursor c = null;
        int currentDbVersion = 0;

        try {
            c = getDBAdapter().fetchTodoWithName(CONTENT_CONST_DB_VERSION + "");

            if (c.getCount() > 0) {
                c.moveToFirst();
                String fromDatabaseVersion = c.getString(c.getColumnIndexOrThrow("fromDatabaseVersion"));
                currentDbVersion = Integer.parseInt(fromDatabaseVersion);
                Log.e("IMAGIC", "getDBVersion: " + fromDatabaseVersion);
            }
        } catch (Exception ex) {

            Log.e(getPackageName(), "Error in transaction: getDBVersion: " + ex.toString());
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return currentDbVersion;
    }

    /**
     * Only raises the stored version: with stored 3 and version 4 the row is rewritten, and with
     * stored 5 it is left alone; when no version row exists, one is created.
     */
    protected void updateDBVersion(int version) {

        Cursor c = null;

        try {

            c = getDBAdapter().fetchTodoWithName(CONTENT_CONST_DB_VERSION + "");

            if (c.getCount() > 0) {

                long rowId = Long.parseLong(c.getString(c.getColumnIndexOrThrow("_id")));
                String fromDatabaseVersion = c.getString(c.getColumnIndexOrThrow("fromDatabaseVersion"));

                int ver = Integer.parseInt(fromDatabaseVersion);
                if (ver<version) {
                    getDBAdapter().updateTodo(rowId,
                                              "",
                                              CONTENT_CONST_DB_VERSION + "",
                                              "",
                                              "",
                                              "",
                                              "",
                                              "",
                                              version + "",
                                              "1",
                                              currentDBVersion + ""
                    );
                }
                Log.e("IMAGIC", "updateDBVersion: " + fromDatabaseVersion);
            } else {
                createDBVersionField(version);
            }
        } catch (Exception ex) {

            Log.e(getPackageName(), "Error in transaction: updateDBVersion: " + ex.toString());
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
