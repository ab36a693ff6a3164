/*
 * Fills the catalog database: fillDataBase gates the work through a stored flag, and fillFromXml
 * loads wallpaper entries from a raw XML resource under parent id 200000, then adds three bundled
 * images as user objects, each at most once.
 */
package com.lanleria.android.photomontage.database;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanleria.android.photomontage.R;
import com.lanleria.android.photomontage.canvas.CreateFirstUserObject;
import com.lanleria.android.photomontage.common.TrialPreferencesHelper;

public class FillDataBaseActivity extends com.lanleria.android.imagecommon.database.FillDataBaseActivity {

    public long CONTENT_CONST_WALLPAPER = 200000;

    @Override
    protected void fillFromXml(boolean DB_IS_FREE) {

        fillDataFromXML(R.raw.wallpaper, CONTENT_CONST_WALLPAPER, DB_IS_FREE);

        constructLanleriaObject(R.drawable.m01, "mobistersObjectM01");
        constructLanleriaObject(R.drawable.m02, "mobistersObjectM02");
        constructLanleriaObject(R.drawable.m03, "mobistersObjectM03");
    }

    private void constructLanleriaObject(int drawableImage, String unicName) {
        // The per-image flag is set before decoding, so each image is handed to
        // CreateFirstUserObject only once, even if decoding or creation fails.
        if(!TrialPreferencesHelper.getPrefsBoolean(this, unicName, false)) {
            TrialPreferencesHelper.setPrefsBoolean(this, unicName, true);
            Bitmap bitmap;
            Resources res = getBaseContext().getResources();
            bitmap = BitmapFactory.decodeResource(res, drawableImage);
            CreateFirstUserObject.create(this, bitmap);
            // decodeResource returns null when the resource cannot be decoded; otherwise the
            // bitmap is recycled as soon as create returns.
            if(bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void loadCatalogInBackground() {
        fillFromXml(true);
    }

    @Override
    protected boolean fillDataBase() {
        boolean result = true;
        // Returns true only when the stored flag is 0 and flips it to 1, so later calls return
        // false until IMagicDatabaseHelper.onUpgrade resets it.
        if(TrialPreferencesHelper.getFillDatabase(this)==0) {
            TrialPreferencesHelper.setFillDatabase(this, 1);
        } else {
            result = false;
        }
        return result;
    }

}
