/*
 * Owns the SQLite table that holds catalog and user entries, with every data column stored as text
 * and entries grouped by parentId. onUpgrade keeps user-made rows across a schema change: it
 * copies their name, preview and image fields into parallel instance lists, drops and recreates
 * the table, and inserts them again. It also resets the fill flag so FillDataBaseActivity loads
 * the catalog again, and resets the favorite background. The static insert helpers work with any
 * open database handle passed in.
 */
package com.lanleria.android.photomontage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanleria.android.imagecommon.database.AbstractDatabaseHelper;
import com.lanleria.android.photomontage.canvas.CreateFirstUserObject;
import com.lanleria.android.photomontage.common.TrialPreferencesHelper;

import java.util.ArrayList;

public class IMagicDatabaseHelper extends AbstractDatabaseHelper {
	
	
    protected static final String DATABASE_TABLE = "todo";
    
    protected Context context;
    private static final String DATABASE_NAME = "applicationdata50";
    private static final int DATABASE_VERSION = 79;
    public static final String KEY_ROWID = "_id";
    public static final String KEY_DOWNLOADSTATUS = "downloadStatus";
    public static final String KEY_NAME = "name";
    public static final String KEY_URL = "URL";
    public static final String KEY_PARENTID = "parentId"; 
    public static final String KEY_PREVID = "prevId";
    public static final String KEY_IMGVID = "imgId";
    public static final String KEY_ISFREE = "isFree"; 
    public static final String KEY_FROMDATABASEVERSION = "fromDatabaseVersion";
    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_ISUPDATED = "isUpdated";
    
    /**
     * parentId value for user wallpapers, distinct from the 200000 that FillDataBaseActivity uses
     * for catalog wallpapers.
     */
    protected long CONTENT_CONST_WALLPAPER_USER = 300000;
    
    /**
     * Parallel lists filled by copyUserObjects and drained by addUserObjects: index i in all three
     * belongs to the same saved row.
     */
    protected ArrayList<String> titleObject = new ArrayList<String>();
    protected ArrayList<String> previewObject = new ArrayList<String>();
    protected ArrayList<String> imgviewObject = new ArrayList<String>();
    
    /**
     * Same layout for user wallpapers, filled by copyUserWallpapers and drained by
     * addUserWallpapers.
     */
    protected ArrayList<String> titleWallpaper = new ArrayList<String>();
    protected ArrayList<String> previewWallpaper = new ArrayList<String>();
    protected ArrayList<String> imgviewWallpaper = new ArrayList<String>();
    
    /**
     * All data columns are text, so ids and the "1" flags are stored as strings; only _id is an
     * autoincrement integer.
     */
    private static final String DATABASE_CREATE =
        "create table " + DATABASE_TABLE + " (" + KEY_ROWID + " integer primary key autoincrement, "
        + KEY_DOWNLOADSTATUS +" text," + KEY_NAME + " text,"+ KEY_URL + " text,"+ KEY_PARENTID + " text,"+ KEY_PREVID + " text," +
         		KEY_IMGVID + " text," + KEY_ISFREE + " text," +KEY_FROMDATABASEVERSION+" text," +KEY_PRIORITY + " text,"+KEY_ISUPDATED+" text" +");";

    public
    IMagicDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    		// Copying must happen before the DROP below, since the saved rows are read from the
    		// table about to be destroyed.
    		copyUserObjects(db);
    		copyUserWallpapers(db);

        // Setting the flag to 0 makes the next FillDataBaseActivity.fillDataBase call return true,
        // so catalog content is loaded into the new empty table.
        TrialPreferencesHelper.setFillDatabase(context, 0);

        Log.w(IMagicDatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        onCreate(db);
        
        // Re-inserted rows get new _id values and fixed "1" values for status, free, version,
        // priority and updated, with URL left null.
        addUserObjects(db);
        addUserWallpapers(db);

        TrialPreferencesHelper.setFavoriteBackgroundDefault(context);

    }

    /*Get the database version*/
    @Override
    public int getDatabaseVersion(){    	
    	return DATABASE_VERSION;
    }

    protected void copyUserObjects(SQLiteDatabase db) {
        // Any exception, such as a failed query, is swallowed; rows added before it stay in the
        // lists and the upgrade carries on with only those rows.
        Cursor cursor = null;
        try {
            cursor = fetchAllTodosWithCurrentParentId(db, CreateFirstUserObject.USER_CONTENT_CONST);
            // moveToFirst on an empty cursor leaves it after the last row, so the loop body does
            // not run and nothing is copied.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                titleObject.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                previewObject.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PREVID)));
                imgviewObject.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_IMGVID)));
                cursor.moveToNext();
            }

        } catch (Exception ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    protected void copyUserWallpapers(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = fetchAllTodosWithCurrentParentId(db, CONTENT_CONST_WALLPAPER_USER);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                titleWallpaper.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
                previewWallpaper.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PREVID)));
                imgviewWallpaper.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_IMGVID)));
                cursor.moveToNext();
            }
            Log.v("IMAGIC", "copyUserWallpapers");
        } catch (Exception ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    protected void addUserWallpapers(SQLiteDatabase db) {
        // Each saved row is inserted under 300000 again; the lists are then cleared so a second
        // upgrade on the same helper instance does not insert them twice.
        for(int i = 0; i < titleWallpaper.size(); i++) {
            addItemToDB(db, CONTENT_CONST_WALLPAPER_USER, imgviewWallpaper.get(i), previewWallpaper.get(i), titleWallpaper.get(i));
        }
        titleWallpaper.clear();
        previewWallpaper.clear();
        imgviewWallpaper.clear();
    }

    protected void addUserObjects(SQLiteDatabase db) {
    	for(int i = 0; i < titleObject.size(); i++) {
    		addItemToDB(db, CreateFirstUserObject.USER_CONTENT_CONST, imgviewObject.get(i), previewObject.get(i), titleObject.get(i));
    	}
    	titleObject.clear();
        previewObject.clear();
        imgviewObject.clear();
    }

    public static void addItemToDB(SQLiteDatabase db, long category, String itemImg, String preview, String Title) {
        // parentId is written as text, so category 300000 becomes "300000"; the row id returned by
        // createTodo is ignored.
        createTodo(db, "1", Title, null, category+"",preview,itemImg, "1", "1", "1", "1" );
    }
    
	private static ContentValues createContentValues(String downloadStatus,
			String name, String URL, String parentId, String prevId, String imgId,
			String isFree, String fromDatabaseVersion, String priority, String isUpdated) {
		
        ContentValues values = new ContentValues();
        values.put(KEY_DOWNLOADSTATUS, downloadStatus);
        values.put(KEY_NAME, name);
        values.put(KEY_URL, URL);
        values.put(KEY_PARENTID, parentId);
        values.put(KEY_PREVID, prevId);
        values.put(KEY_IMGVID, imgId);
        values.put(KEY_ISFREE, isFree);
        values.put(KEY_FROMDATABASEVERSION, fromDatabaseVersion);
        values.put(KEY_PRIORITY, priority);
        values.put(KEY_ISUPDATED, isUpdated);
        return values;
    }


    public static long createTodo(SQLiteDatabase db, String downloadStatus, String name, String URL,
			String parentId, String prevId, String imgId, String isFree, String fromDatabaseVersion, String priority, String isUpdated) {
        ContentValues initialValues = createContentValues(downloadStatus, name, URL, parentId, prevId, imgId, isFree, fromDatabaseVersion, priority, isUpdated);

        // insert returns the new row id, or -1 if the row could not be inserted.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * The filter compares the text column with a numeric literal, such as parentId=300000; SQLite
     * applies the column's text affinity to the literal, so it matches rows stored as "300000".
     */
    public Cursor fetchAllTodosWithCurrentParentId(SQLiteDatabase db, long parrentId) {
        return db.query(DATABASE_TABLE, new String[] {
                                KEY_ROWID, KEY_DOWNLOADSTATUS, KEY_NAME, KEY_URL,
                                KEY_PARENTID, KEY_PREVID, KEY_IMGVID, KEY_ISFREE,
                                KEY_FROMDATABASEVERSION, KEY_PRIORITY, KEY_ISUPDATED }, KEY_PARENTID + "=" + parrentId, null, null, null, null);
    }

}
