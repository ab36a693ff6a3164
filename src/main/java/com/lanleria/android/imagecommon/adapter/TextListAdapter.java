/*
 * Adapter listing the text of each SimpleObject flagged IS_IN_CURRENT_AREA, one row per object,
 * each with a fixed text icon. Labels are prepared once in the constructor, so getView only looks
 * them up. The count, the inflater and the label array are static and reflect the latest adapter
 * built.
 */
package com.lanleria.android.imagecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.canvas.staff.SimpleObject;
import com.lanleria.android.imagecommon.canvas.staff.TextObject;

import java.util.List;

public class TextListAdapter extends BaseAdapter {

    private static int lenght = 0;
    private Activity activity;
    /**
     * Labels longer than this are cut to their first 15 characters.
     */
    private int MaxStringLenght = 15;//for list preview
    private Uri[] listOfImageUri;
    public static String[] textList;
    private static LayoutInflater inflater = null;

    public TextListAdapter(Activity parentActivity, List<SimpleObject> SimpleObjectList) {
        activity = parentActivity;
        lenght = 0;
        // This counting pass sizes the arrays; the filling pass below keeps the list order.
        for (SimpleObject listObject : SimpleObjectList) {
            if (listObject.IS_IN_CURRENT_AREA) {
                lenght++;
            }
        }
        listOfImageUri = new Uri[lenght];
        textList = new String[lenght];
        int count = 0;
        for (SimpleObject listObject : SimpleObjectList) {
            if (listObject.IS_IN_CURRENT_AREA) {
                listOfImageUri[count] = listObject.previewUri;
                // Every in-area object must be a TextObject, or the cast throws
                // ClassCastException. Example: a 20-character text keeps characters 0 to 14, and a
                // 15-character text is kept whole.
                if (((TextObject) listObject).text.length()>MaxStringLenght){
                    textList[count] = ((TextObject) listObject).text.substring(0,MaxStringLenght);
                }
                else{
                    textList[count] = ((TextObject) listObject).text;
                }
                count++;
            }
        }

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds no bitmaps, so there is nothing to release.
     */
    public static void recycle() {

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
        text.setText(textList[position]);
        // Every row shows the same icon.
        image.setImageResource(R.drawable.icon_text_list);

        return vi;
    }
}
