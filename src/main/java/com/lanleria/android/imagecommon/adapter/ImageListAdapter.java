/*
 * Adapter listing the SimpleObjects flagged IS_IN_CURRENT_AREA, each as an inflated item row
 * labelled "item N" with a 50×50 preview loaded from its previewUri. The count, the inflater and
 * the bitmap array are static, so they reflect the most recently built adapter. recycle() releases
 * the bitmaps that getView stored.
 */
package com.lanleria.android.imagecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.canvas.staff.SimpleObject;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {

    /**
     * Static, so each new adapter resets it, and getCount and recycle read the value from the
     * latest construction.
     */
    private static int lenght = 0;
    private Activity activity;
    private Uri[] listOfImageUri;
    public static Bitmap[] bitmapList;
    private static LayoutInflater inflater = null;

    public ImageListAdapter(Activity parentActivity, List<SimpleObject> SimpleObjectList) {
        activity = parentActivity;
        lenght = 0;
        // Two passes over the list: the first sizes the arrays and the second fills the URIs in
        // list order. Example: of five objects, if the second and fourth are in the area, lenght
        // is 2 and listOfImageUri[0] holds the second object's preview.
        for (SimpleObject listObject : SimpleObjectList) {
            if (listObject.IS_IN_CURRENT_AREA) {
                lenght++;
            }
        }
        listOfImageUri = new Uri[lenght];
        bitmapList = new Bitmap[lenght];
        int count = 0;
        for (SimpleObject listObject : SimpleObjectList) {
            if (listObject.IS_IN_CURRENT_AREA) {
                listOfImageUri[count] = listObject.previewUri;
                count++;
            }
        }

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Recycles each stored bitmap; slots that getView has not filled are still null and are
     * skipped.
     */
    public static void recycle() {
        for (int i = 0; i < lenght; i++) {
            if (bitmapList[i] != null)
                bitmapList[i].recycle();
        }
    }

    public int getCount() {
        return lenght;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.item, null);

        TextView text = (TextView) vi.findViewById(R.id.text);
        ImageView image = (ImageView) vi.findViewById(R.id.image);
        text.setText("item " + position);
        // A fresh scaled bitmap is loaded on every bind and stored at that position, replacing
        // whatever reference the slot held.
        bitmapList[position] = BitmapParamHelper.loadScaledBitmap(this.activity, listOfImageUri[position], 50, 50, false);
        // The loader can return null, in which case the image view keeps whatever it showed
        // before.
        if (bitmapList[position] != null) {
            image.setImageBitmap(bitmapList[position]);
        }
        return vi;
    }
}
