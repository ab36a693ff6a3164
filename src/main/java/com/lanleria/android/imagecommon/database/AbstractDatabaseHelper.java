/*
 * Base for the app's SQLiteOpenHelper subclasses, passing name, cursor factory and schema version
 * straight to SQLiteOpenHelper.
 */
package com.lanleria.android.imagecommon.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the application database helpers, created by DatabaseHelperFactory
 */
public abstract class AbstractDatabaseHelper extends SQLiteOpenHelper {

	public AbstractDatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Each subclass reports its database version through this.
	 */
	public abstract int getDatabaseVersion();

}
