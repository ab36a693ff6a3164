/*
 * Inserts a single item row on its own, opening a fresh adapter for each call and closing it in
 * finally.
 */
package com.lanleria.android.imagecommon.database;

import android.content.Context;

public class FillDataBaseHelper {

    private static IMagicDbAdapter mDbHelper;

    //Add a single item to the database
    public static void addItemToDB(Context context, long parentNamberInDataBase, String imageUri,
            String previewImageUri, String Tittle) {
        try {

            mDbHelper = new IMagicDbAdapter(context);
            mDbHelper.open();

            String downloadStatus = "1";
            String name = Tittle;
            String url = null;
            long mParentID = parentNamberInDataBase;
            String prevId = previewImageUri;
            String imgId = imageUri;
            String isFree = "1";
            String database_version = "1";
            String priority = "1";
            String isUpdated = "1";
            // The image and preview URIs go into imgId and prevId, the parent id is passed as a
            // string, url is null, and every flag, version and priority is "1".
            mDbHelper.createTodo(downloadStatus, name, url, mParentID + "",
                    prevId, imgId, isFree, database_version, priority, isUpdated);
        } finally {
            mDbHelper.close();
        }

    }

}
