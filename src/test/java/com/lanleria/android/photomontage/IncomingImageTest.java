/*
 * Tests StartActivity when another app starts it with an image. send builds an explicit ACTION_RUN
 * intent carrying fromApp, contentToGallery and the image Uri, then lets the catalogue fill step
 * run and return before any check. Depending on those extras, the start screen asks what the image
 * is for, stores it as an object and may open the editor, or opens the object popup and returns
 * the new object's path as its result. newest reads the database to see which rows were added.
 * Rows persist across the sends of one test, so counts rise from call to call.
 */
package com.lanleria.android.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import com.lanleria.android.common.apps.SendImageToIMagicHelper;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;
import com.lanleria.android.photomontage.canvas.AddCanvasWithMovementObjectActivity;
import com.lanleria.android.photomontage.canvas.CreateObjectFirstStepCutActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J12: another Lanleria app sends an image to StartActivity by component, as SendImageToIMontageHelper does. */
@RunWith(RobolectricTestRunner.class)
public class IncomingImageTest {

	/** The sender's file (SendImageToIMagicHelper writes a PNG under android/data/<its package>/). */
	static Uri sentImage(int color) throws Exception {
		// Creates the sender's data directory if it is absent; the file is named by the current
		// time in milliseconds and has no extension.
		File dir = new File(Environment.getExternalStorageDirectory(), "android/data/com.lanleria.monsters");
		dir.mkdirs();
		File file = new File(dir, "" + System.currentTimeMillis());
		// One colour fills the image, so any pixel checked later shows it; the width of 300 lets a
		// test see that the object kept the sent size.
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** StartActivity started by another app; the catalogue check runs and returns. */
	static StartActivity send(Uri image, int fromApp, int contentToGallery) {
		Intent intent = new Intent(Intent.ACTION_RUN);
		// An explicit component, so the intent reaches StartActivity whatever its action; the
		// extras choose what the start screen does with the image.
		intent.setComponent(new ComponentName("com.lanleria.android.imontage.free", "com.lanleria.android.photomontage.StartActivity"));
		intent.putExtra("fromApp", fromApp);
		intent.putExtra(SendImageToIMagicHelper.contentToGallery, contentToGallery);
		intent.setData(image);
		StartActivity start = AppRun.start(intent);
		// StartActivity first starts the catalogue fill activity, whose result must come back
		// before dialogs and started activities are checked.
		Activity fill = AppRun.next(start);
		AppRun.waitFinished(fill);
		AppRun.returnResult(start, fill);
		return start;
	}

	/** The image file of the newest DB row under the parent, and the row count. */
	static String newest(Activity activity, long parent) {
		IMagicDbAdapter db = new IMagicDbAdapter(activity).open();
		Cursor c = db.fetchLastTodoWithCurrentParentName(parent);
		// Joins the count and the file path with one space for callers to split, which works only
		// while the path has no spaces.
		String path = c.getCount() + " " + c.getString(c.getColumnIndexOrThrow("imgId"));
		c.close();
		db.close();
		return path;
	}

	/** Lets the main looper and the AsyncTask threads run until the activity starts another. */
	static void waitStarted(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Unlike AppRun.waitFinished, it gives up silently after 30 seconds; the following
		// AppRun.next then fails its null check.
		while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * The cut-flow screens inflate their layout with LayoutInflater.from(getBaseContext()); on Android that inflater
	 * belongs to the activity, so android:onClick finds the handlers. Robolectric does so with robolectric.createActivityContexts (set in the pom).
	 */
	static Activity nextWithOwnContext(Activity from) {
		// Delegates to AppRun.next unchanged.
		return AppRun.next(from);
	}

	@Test
	public void useImageDialogAsObjectOrBackground() throws Exception {
		Uri image = sentImage(Color.RED);
		// With fromApp 25 and contentToGallery 36, the start screen shows the "Use image" dialog;
		// its object button starts step 1 of the cut on the sent file.
		StartActivity start = send(image, 25, 36);
		AlertDialog use = StartScreenJobsTest.dialog();
		assertEquals("Use image", StartScreenJobsTest.title(use));
		StartScreenJobsTest.click(use.findViewById(R.id.buttonCreateUserObject));
		Intent cut = shadowOf(start).getNextStartedActivity();
		assertEquals(CreateObjectFirstStepCutActivity.class.getName(), cut.getComponent().getClassName());
		assertEquals(Color.RED, BitmapFactory.decodeFile(cut.getData().getPath()).getPixel(5, 5));

		// A second send of the same image; this time the background button stores it as the first
		// row under 300000 and opens the editor with userWalpaperId 1.
		start = send(image, 25, 36);
		StartScreenJobsTest.click(StartScreenJobsTest.dialog().findViewById(R.id.buttonCreateUserWallpaper));
		Intent editor = shadowOf(start).getNextStartedActivity();
		assertEquals(AddCanvasWithMovementObjectActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(1L, editor.getLongExtra("userWalpaperId", 0));
		String[] background = newest(start, 300000).split(" ");
		assertEquals("1", background[0]);
		assertEquals(Color.RED, BitmapFactory.decodeFile(background[1]).getPixel(5, 5));
		StartScreenJobsTest.assertFree(start);
	}

	@Test
	public void monstersImageBecomesObjectAndOpensInEditor() throws Exception {
		// With fromApp 24 and contentToGallery 38, the image is stored as a fourth object, the
		// editor opens on its file and the start screen finishes.
		StartActivity start = send(sentImage(Color.GREEN), 24, 38);
		String[] object = newest(start, 600000).split(" ");
		assertEquals("4", object[0]);
		Bitmap made = BitmapFactory.decodeFile(object[1]);
		assertEquals(300, made.getWidth());
		assertEquals(Color.GREEN, made.getPixel(5, 5));
		Intent editor = shadowOf(start).getNextStartedActivity();
		assertEquals(AddCanvasWithMovementObjectActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(object[1], editor.getData().getPath());
		assertTrue(start.isFinishing());

		// without contentToGallery 38: the object only
		start = send(sentImage(Color.BLUE), 24, 0);
		object = newest(start, 600000).split(" ");
		// The count keeps rising because both sends in this test share one database.
		assertEquals("5", object[0]);
		assertEquals(Color.BLUE, BitmapFactory.decodeFile(object[1]).getPixel(5, 5));
		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(start.isFinishing());
		StartScreenJobsTest.assertFree(start);
	}

	@Test
	public void gameGetsPathOfNewObject() throws Exception {
		StartActivity start = send(sentImage(Color.GREEN), 28, 0);
		// the "Add Object" popup came up at the start, under the catalogue check's progress dialog
		AlertDialog add = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "Add Object".equals(StartScreenJobsTest.title((AlertDialog) d))) {
				add = (AlertDialog) d;
			}
		}
		assertTrue(add.isShowing());
		StartScreenJobsTest.click(add.findViewById(R.id.insertImage));
		Intent pick = shadowOf(start).getNextStartedActivity();
		// Here the popup's insertImage starts the picker straight from StartActivity; its OK
		// result carries a yellow image, which starts step 1.
		shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(sentImage(Color.YELLOW)));
		Activity cut = nextWithOwnContext(start);
		StartScreenJobsTest.click(cut.findViewById(R.id.fpBtnOK));
		// Step 1 may start step 2 only after further looper rounds, so the test waits for that
		// start before taking it.
		waitStarted(cut);
		Activity clear = nextWithOwnContext(cut);
		StartScreenJobsTest.click(clear.findViewById(R.id.fpBtnOK));
		AppRun.waitFinished(clear);
		// Results travel back one level at a time, step 2 to step 1 and step 1 to the start
		// screen, which then finishes with RESULT_OK and the new object's path in the extra
		// "path".
		AppRun.returnResult(cut, clear);
		AppRun.returnResult(start, cut);
		String[] object = newest(start, 600000).split(" ");
		assertEquals("4", object[0]);
		assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
		assertEquals(object[1], shadowOf(start).getResultIntent().getStringExtra("path"));
		Bitmap made = BitmapFactory.decodeFile(object[1]);
		assertEquals(Color.YELLOW, made.getPixel(made.getWidth() / 2, made.getHeight() / 2));
		StartScreenJobsTest.assertFree(start);
		assertTrue(start.isFinishing());
	}
}
