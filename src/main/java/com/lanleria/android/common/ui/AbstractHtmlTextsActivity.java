package com.lanleria.android.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public abstract class AbstractHtmlTextsActivity extends Activity
{

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate, so window features or a theme can still be set here. No
        // views exist yet.
        beforeOnCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        convertToHtml();
    }

    protected void beforeOnCreate(Bundle savedInstanceState)
    {
    }

    /**
     * Ids that are missing or not TextViews are skipped, and a null array changes nothing. Styling
     * already on the text is lost, because only its plain string is parsed.
     */
    protected void convertToHtml()
    {
        int[] ids = getFieldIds();
        if (ids != null)
        {
            for (int id : ids)
            {
                View view = findViewById(id);
                if (view instanceof TextView)
                {
                    TextView textView = (TextView) view;
                    textView.setText(Html.fromHtml(textView.getText().toString()));
                }
            }
        }
    }

    /**
     * Обработчик нестандартных HTML тегов
     */
    protected Html.TagHandler getTagHandler()
    {
        return null;
    }

    /**
     * Вызывается после setContentView, таким образом будут изменены на HTML все текстовые поля с ID описанными в данном методе
     */
    protected abstract int[] getFieldIds();

    protected abstract int getLayoutResId();
}
