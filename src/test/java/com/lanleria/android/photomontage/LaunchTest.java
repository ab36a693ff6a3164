/*
 * Checks through Robolectric that a launch ends on the start screen in the free build, with three
 * gallery items whose image and preview files exist, three rows under parent 600000 and some rows
 * under parent 200000. A second launch must leave both counts unchanged. A database of the same
 * name that exists at version 78 with no tables must still end up filled. A last test parses the
 * raw wallpaper XML and compares the handler's title and item list sizes.
 */
package com.lanleria.android.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;
import com.lanleria.android.imagecommon.database.MyXMLHandler;
import java.io.File;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher's splash hands on to the start screen; the first run fills the catalogue and the sample objects. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Opens its own adapter for each call and closes the cursor before the adapter, so counts can
	 * be taken between launches without leaving a handle open.
	 */
	static int count(StartActivity activity, long parentId) {
		IMagicDbAdapter db = new IMagicDbAdapter(activity).open();
		Cursor c = db.fetchAllTodosWithCurrentParentId(parentId);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	/**
	 * Walks the view tree depth first and logs only visible clickable leaves; a clickable
	 * ViewGroup is never logged itself, only its children are.
	 */
	static void printButtons(View v) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printButtons(((ViewGroup) v).getChildAt(i));
			}
		} else if (v.isClickable() && v.getVisibility() == View.VISIBLE) {
			String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
			// Guarded because getResourceEntryName throws Resources.NotFoundException for an id it
			// cannot resolve; views without an id log an empty name.
			String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
			AppRun.log("button: " + id + " " + text);
		}
	}

	@Test
	public void launcherShowsStartScreenWithSampleObjects() {
		StartActivity start = AppRun.launch();
		assertFalse(VersionAnalyzerFactory.createVersionAnalizer(start).isProVersion());

		Gallery gallery = (Gallery) start.findViewById(R.id.galleryStartActivity);
		printButtons(start.getWindow().getDecorView());
		// Exactly three items, and each must point at an image path and a preview path that exist
		// as files.
		assertEquals(3, gallery.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			GalleryItem item = (GalleryItem) gallery.getAdapter().getItem(i);
			AppRun.log("gallery item: " + item.imageIdString);
			assertTrue(new File(item.imageIdString).isFile());
			assertTrue(new File(item.previewIdString).isFile());
		}
		assertEquals(3, count(start, 600000));
		// Kept so the second launch can be compared with it; a larger count then would mean the
		// catalogue was imported twice.
		int catalogue = count(start, 200000);
		assertTrue(catalogue > 0);

		// a second launch imports nothing again
		StartActivity again = AppRun.launch();
		assertEquals(3, count(again, 600000));
		assertEquals(catalogue, count(again, 200000));
		assertEquals(3, ((Gallery) again.findViewById(R.id.galleryStartActivity)).getAdapter().getCount());
	}

	@Test
	public void olderDatabaseWithoutTableIsUpgraded() {
		// Mode 0 is Context.MODE_PRIVATE. The file is created with no tables and only its user
		// version set, so the launch meets version 78 with nothing in it.
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("applicationdata50", 0, null);
		old.setVersion(78);
		old.close();
		StartActivity start = AppRun.launch();
		assertEquals(3, count(start, 600000));
		assertTrue(count(start, 200000) > 0);
	}

	@Test
	public void catalogueParserKeepsOneEntryPerItem() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.wallpaper), new MyXMLHandler());
		// The handler's lists are read back statically through MyXMLHandler.getSitesList(), not
		// from the instance passed to parse; one title per item keeps both sizes equal.
		assertEquals(MyXMLHandler.getSitesList().getTitle().size(), MyXMLHandler.getSitesList().getItem().size());
	}
}
