package com.lanleria.android.common.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lanleria.android.common.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity that is used to show wizard screens.
 * Screens may contain start next activities and show next screen.
 * 
 * Example of xml page:
 * 
 * <page content="sample.html"></page>	
 * <page action="android.settings.LOCATION_SOURCE_SETTINGS" content="sample.html" okbtn="Turn on GPS"></page>
 * 
 * First page contains only text.
 * Second page contains an Ok button that starts the page action.
 * 
 * Text for the buttons is taken from the closebtn, okbtn and nextbtn attributes of page nodes (or from defaults).
 * Contents for the contents placeholder is taken from file specified in the content tag (HTML is supported).
 * 
 * String resources could be used in the content using ?? prefix. Like "test ??resource" will use
 * value of string recourse "resource".
 */
public class WizardActivity extends Activity {
  static final String PAGE_ELEMENT = "page";

  /** Request code used to detect return from OS Activity */
  public static final int REQUEST_CODE = 1024;

  /** Action that is used to run activity from XML defined wizard pages */
  public static final String RUN_FROM_XML_ACTION = "com.lanleria.wizard.RUNFROMXML";
  
  int pageIndex;
  ArrayList<Page> mPages = new ArrayList<Page>();

  WebView mView;
  Button mOk;
  Button mNext;
  Button mClose;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupViews();

    // The index is restored before the pages load. The pages themselves are not saved and are
    // re-parsed on every create.
    if (null != savedInstanceState && savedInstanceState.containsKey("pageIndex")) {
      pageIndex = savedInstanceState.getInt("pageIndex");
    } else {
      pageIndex = 0;
    }

    // With any other action the list stays empty. onResume then calls showPage(0), which finishes
    // at once.
    loadPages();
  }

  /** Configures views of the control */
  private void setupViews() {
    setContentView(R.layout.wizardlayout);

    mView = (WebView) findViewById(R.id.wizardView);
    
    mOk = (Button) findViewById(R.id.wizardOk);
    mOk.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // The request code makes onActivityResult advance to the next page when the started
        // activity returns.
        startActivityForResult(new Intent(mPages.get(pageIndex).action), REQUEST_CODE);
      }
    });

    mNext = (Button) findViewById(R.id.wizardNext);
    mNext.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // Pressing next on the last page makes the index equal the page count, which finishes the
        // activity.
        showPage(++pageIndex);
      }
    });

    mClose = (Button) findViewById(R.id.wizardClose);
    mClose.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        WizardActivity.this.finish();
      }
    });
  }

  private void loadPages() {
    // Assumes the intent always carries an action, as runFromXML sets.
    if (getIntent().getAction().equals(RUN_FROM_XML_ACTION))
    {
      int xmlId = getIntent().getExtras().getInt("xml");
      
      XmlResourceParser parser = getResources().getXml(xmlId);

      try {
        int eventType;
        eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
          if (eventType == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals(PAGE_ELEMENT)) {
              mPages.add(new Page(parser.getAttributeValue(null,"action"),parser.getAttributeValue(null,"content"),
                parser.getAttributeValue(null,"closebtn"),parser.getAttributeValue(null,"okbtn"),
                parser.getAttributeValue(null,"nextbtn")));
            }
          }
          eventType = parser.next();
        }
      } catch (XmlPullParserException e) {
        // A parse error keeps the pages read so far.
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }      
      parser.close();
    }    
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Also runs after onActivityResult has already advanced and shown the page, so the page is
    // loaded twice.
    showPage(pageIndex);
  }

  private void showPage(int index) {
    if (index < 0 | index > mPages.size()) {
      throw new IndexOutOfBoundsException("Page index is out of bounds");
    } else {
      // An index equal to the page count means the wizard is done.
      if (index == mPages.size()) {
        finish();
      } else {
        String mime = "text/html";
        String encoding = "utf-8";
        String html = "Empty page";

        if (mPages.get(index).content != null) {
          try {
            InputStream inputStream = getAssets().open(mPages.get(index).content);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder buf = new StringBuilder();
            String str;
            while ((str = in.readLine()) != null) {
              str = resolveStringRefs(str);
              buf.append(str);
              buf.append('\n');
            }
            inputStream.close();
            html = buf.toString();

          } catch (IOException e) {
            html = "Error: " + e.getClass() + " : " + e.getLocalizedMessage();
          }
        }
        // Relative references in the HTML resolve against this base URL.
        mView.loadDataWithBaseURL("http://wizard.example", html, mime, encoding, "");

        Page p = mPages.get(index);

        // Buttons keep their state from the previous page when the attribute is absent, because
        // the same views are reused.
        if (p.closeBtn != null)
          if (p.closeBtn.length() == 0) {
            mClose.setVisibility(View.INVISIBLE);
          } else {
            mClose.setVisibility(View.VISIBLE);
            mClose.setText(p.closeBtn);
          }

        if (p.okBtn != null)
          if (p.okBtn.length() == 0) {
            mOk.setVisibility(View.INVISIBLE);
          } else {
            mOk.setVisibility(View.VISIBLE);
            mOk.setText(p.okBtn);
          }

        // This overrides the visibility set above. Ok is shown only when the page has an action
        // and okbtn is not empty.
        mOk.setVisibility(p.action == null || "".equals(p.okBtn) ? View.INVISIBLE : View.VISIBLE);

        if (p.nextBtn != null)
          if (p.nextBtn.length() == 0) {
            mNext.setVisibility(View.INVISIBLE);
          } else {
            mNext.setVisibility(View.VISIBLE);
            mNext.setText(p.nextBtn);
          }
      }
    }
  }
  private String resolveStringRefs(String str) {
    // A token runs from "??" to the next space or end of line. In "see ??title." the name looked
    // up is "title.". A bare "??" is left as it is.
    for(int start = str.indexOf("??"); start != -1; start = str.indexOf("??", start + 2)) {
      int end = str.indexOf(" ",start);
      if(end == -1)end=str.length();
      String resToken = str.substring(start,end);
      if(resToken.length()>2) {
        String resID = resToken.substring(2);
        int id = getResources().getIdentifier(resID,"string",getPackageName());
        if(id!=0) {
          // replace changes every occurrence of the token in the line, not just this one.
          str=str.replace(resToken,getResources().getString(id));
        } else {
          str=str.replace(resToken,"Error. String resource not found: "+resID);
        }
      }
    }
    return str;
  }
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putInt("pageIndex", pageIndex);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result, including a cancel, moves on to the next page.
    if (requestCode == REQUEST_CODE) {
      showPage(++pageIndex);
    }
  }

  /**
   * Runs activity to show the Wizard page set. Pages of the wizard are taken
   * from the XML resource.
   * @param context - application context
   * @param id - ID of the xml resource with Wizard pages collection
   */
  public static void runFromXML(Context context, int id)
  {
    // This action is what makes loadPages read the "xml" extra.
    Intent i = new Intent(WizardActivity.RUN_FROM_XML_ACTION, null, context, WizardActivity.class);
    i.putExtra("xml", id);
    
    context.startActivity(i);
  }
}
