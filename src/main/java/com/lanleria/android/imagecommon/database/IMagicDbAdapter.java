/*
 * Stores image records in one SQLite table, where each row holds a download status, name, URL,
 * parent and previous ids, image id, free flag, source version, priority and update marker, all
 * passed in as strings. Callers construct it with a Context, call open() to get a writable
 * database through a helper from DatabaseHelperFactory, then insert, update, delete or query rows,
 * and finish with close(). Rows form a tree through the parentId column. The name-based insert
 * resolves a parent name to its _id and then delegates to createTodo. Each fetch method returns a
 * Cursor that the caller owns and must close.
 */
package com.lanleria.android.imagecommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class IMagicDbAdapter {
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

	public static final String PRIORITY_LOW = "1";
	public static final String PRIORITY_MEDIUM = "2";
	public static final String PRIORITY_HIGH = "3";

	public static final String KEEP_CONST_STRING = "1";
	public static final String DELETE_CONST_STRING = "2";
	
	private String TAG = "DataBase";
	
	/**
	 * All reads and writes in this class go to this single table.
	 */
	final protected static String DATABASE_TABLE = "todo";
	protected Context context;
	
	/**
	 * Both of these stay null until open() runs. Every method except the constructor dereferences
	 * one of them, so calling any of them first throws NullPointerException.
	 */
	protected AbstractDatabaseHelper dbHelper;
	
	protected SQLiteDatabase database;

	public IMagicDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns this so construction and opening can be chained; getWritableDatabase throws if the
	 * database cannot be opened for writing.
	 */
	public IMagicDbAdapter open() throws SQLException {
		dbHelper = DatabaseHelperFactory.createDatabaseHelper( context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Releases the connection through the helper but leaves the database field set, so open() must
	 * run again before any further call.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails; _id is not
	 * supplied, so the table assigns it.
	 */
	public long createTodo(String downloadStatus,
			String name,
			String URL,
			String parentId,
			String prevId,
			String imgId,
			String isFree,
			String fromDatabaseVersion,
			String priority,
			String isUpdated) {
		ContentValues initialValues = createContentValues(downloadStatus,
				name, URL, parentId, prevId, imgId, isFree, fromDatabaseVersion,
				priority, isUpdated);
		return  database.insert(DATABASE_TABLE, null , initialValues);
	}
	
	// Inserts a row whose parent is looked up by name; returns -1 if the parent is not found.
	public long createTodoWhithParentNameString(String downloadStatus,
			String name,
			String URL,
			String parentName,
			String prevId,
			String imgId,
			String isFree,
			String fromDatabaseVersion,
			String priority,
			String isUpdated) {
		Cursor iMcursor = null;
		long nIndex  =  -1;
		// With no row of that name the cursor is empty, so getString throws, the catch logs it and
		// nIndex stays -1.
		try {
			iMcursor = fetchTodoWithName(parentName);
			
			if(iMcursor != null )
			{
				
				// Reads the _id of the row fetchTodoWithName already moved to; with duplicate
				// names, the first row the query returns wins.
				String parentId = iMcursor.getString(iMcursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_ROWID));
				
				nIndex = createTodo(downloadStatus, name,
						URL, parentId,
						prevId, imgId,
						isFree, fromDatabaseVersion,
					    priority,
						isUpdated);
				
				Log.e("IMAGIC", parentId+"  "+nIndex);
				
			}
		} catch (Exception e) {
				Log.e(TAG, "Error in transaction: " + "getDBVersion" + ": " + e.toString());
		}
		finally {
			
				// This method owns the lookup cursor and closes it on every path, including when
				// the parent is missing.
				if (iMcursor != null) {
					iMcursor.close();
				}
			}
		
		return nIndex;
	}

	/**
	 * Overwrites all ten data columns of the row, so a null argument stores NULL rather than
	 * keeping the old value. For example, rowId 5 builds the clause _id=5, and if no such row
	 * exists the method returns false.
	 */
	public boolean updateTodo(long rowId, String downloadStatus,
			String name,
			String URL,
			String parentId,
			String prevId,
			String imgId,
			String isFree,
			String fromDatabaseVersion,
			String priority,
			String isUpdated) {
		ContentValues args = createContentValues(downloadStatus,
				name, URL, parentId, prevId, imgId, isFree, fromDatabaseVersion,
				priority, isUpdated);
		return database.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	public boolean deleteTodo(long rowId) {
		return database.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Removes every row; returns false when the table was already empty, because delete then
	 * reports zero rows.
	 */
	public boolean deleteAll() {
		return database.delete(DATABASE_TABLE, null , null) > 0;
	}

	public Cursor fetchAllTodos() {
		return database.query(DATABASE_TABLE, new String[] { 
															KEY_ROWID, 
															KEY_DOWNLOADSTATUS,
															KEY_NAME,
															KEY_URL,
															KEY_PARENTID,
															KEY_PREVID,
															KEY_IMGVID,
															KEY_ISFREE,
															KEY_FROMDATABASEVERSION,
															KEY_PRIORITY,
															KEY_ISUPDATED}, null, null,
				null, null, null);
	}
	
	/**
	 * Returns the direct children of one node; for example, parentId 7 builds the clause
	 * parentId=7.
	 */
	public Cursor fetchAllTodosWithCurrentParentId(long parentId)
	{
		return database.query(DATABASE_TABLE, new String[] { 
				KEY_ROWID, 
				KEY_DOWNLOADSTATUS,
				KEY_NAME,
				KEY_URL,
				KEY_PARENTID,
				KEY_PREVID,
				KEY_IMGVID,
				KEY_ISFREE,
				KEY_FROMDATABASEVERSION,
				KEY_PRIORITY,
				KEY_ISUPDATED}, KEY_PARENTID + "=" + parentId, null,
				null, null, null);
	}
	
	/**
	 * Selects rows whose isUpdated value equals the given version; for example, 3 builds
	 * isUpdated=3. Nothing is deleted here.
	 */
	public Cursor fetchAllTodosToDelete(int currentDBVersion)
	{
		return database.query(DATABASE_TABLE, new String[] { 
				KEY_ROWID, 
				KEY_DOWNLOADSTATUS,
				KEY_NAME,
				KEY_URL,
				KEY_PARENTID,
				KEY_PREVID,
				KEY_IMGVID,
				KEY_ISFREE,
				KEY_FROMDATABASEVERSION,
				KEY_PRIORITY,
				KEY_ISUPDATED}, KEY_ISUPDATED + "=" + currentDBVersion, null,
				null, null, null);
	}

	/**
	 * Uses a distinct query on _id and moves to the first row; when nothing matches, the cursor is
	 * empty and reading a column throws.
	 */
	public Cursor fetchTodo(long rowId) throws SQLException {
		Cursor mCursor =

		database.query(true, DATABASE_TABLE, new String[] {
												KEY_ROWID,
												KEY_DOWNLOADSTATUS,
												KEY_NAME,
												KEY_URL,
												KEY_PARENTID,
												KEY_PREVID,
												KEY_IMGVID,
												KEY_ISFREE,
												KEY_FROMDATABASEVERSION,
												KEY_PRIORITY,
												KEY_ISUPDATED}, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Same lookup as fetchTodoWithName, but moves only when the result is non-empty. The name is a
	 * bound parameter, and String.valueOf turns a null name into the text null.
	 */
	public Cursor fetchTodoWithName1(String name) throws SQLException {
		Cursor mCursor =

		database.query(true, DATABASE_TABLE, new String[] {
												KEY_ROWID,
												KEY_DOWNLOADSTATUS,
												KEY_NAME,
												KEY_URL,
												KEY_PARENTID,
												KEY_PREVID,
												KEY_IMGVID,
												KEY_ISFREE,
												KEY_FROMDATABASEVERSION,
												KEY_PRIORITY,
												KEY_ISUPDATED }, 
												KEY_NAME + "= ?", new String[] { String.valueOf(name) },
				null, null, null, null);
		if (mCursor.getCount()!= 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Matches the name exactly through a bound parameter and moves to the first row, where
	 * createTodoWhithParentNameString reads the parent's _id.
	 */
	public Cursor fetchTodoWithName(String name) throws SQLException {
		Cursor mCursor =

		database.query(true, DATABASE_TABLE, new String[] {
												KEY_ROWID,
												KEY_DOWNLOADSTATUS,
												KEY_NAME,
												KEY_URL,
												KEY_PARENTID,
												KEY_PREVID,
												KEY_IMGVID,
												KEY_ISFREE,
												KEY_FROMDATABASEVERSION,
												KEY_PRIORITY,
												KEY_ISUPDATED }, 
												KEY_NAME + "= ?", new String[] { String.valueOf(name) },
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Builds the column map shared by insert and update; _id is left out, so inserts get a
	 * generated id and updates never change it.
	 */
	private ContentValues createContentValues(String downloadStatus,
			String name,
			String URL,
			String parentId,
			String prevId,
			String imgId,
			String isFree,
			String fromDatabaseVersion,
			String priority,
			String isUpdated) {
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
	
	/**
	 * Reports the version held by the helper, not the value of any row's fromDatabaseVersion
	 * column.
	 */
	public int getDataBaseVersion()
	{
		return dbHelper.getDatabaseVersion();
	}
	
	/**
	 * Finds a parent's children and moves to the last row returned. For example, parentId 4 builds
	 * parentId= "4", with the id in double quotes; an empty result leaves the cursor unmoved.
	 */
	public Cursor fetchLastTodoWithCurrentParentName(long parentId) throws SQLException {
		Cursor mCursor =

		database.query(true, DATABASE_TABLE, new String[] {
												KEY_ROWID,
												KEY_DOWNLOADSTATUS,
												KEY_NAME,
												KEY_URL,
												KEY_PARENTID,
												KEY_PREVID,
												KEY_IMGVID,
												KEY_ISFREE,
												KEY_FROMDATABASEVERSION,
												KEY_PRIORITY,
												KEY_ISUPDATED }, 
												KEY_PARENTID + "=" +" \"" +parentId +"\"", null,
				null, null, null, null);
		if (mCursor.getCount() != 0) {
			mCursor.moveToLast();
		}
		return mCursor;
	}

}
