/*
 * Tests the object-cutting flow end to end under Robolectric. An image arrives from the camera
 * (takePhoto) or from the picker behind ChoosePhotoActivity (pickImage). Step 1 crops it (cut),
 * step 2 erases and restores pixels with the brush and saves (save), and AppRun hands each result
 * code back up the chain of callers. The synthetic photo's colours encode their own coordinates,
 * so a saved object's pixels show which photo point they came from. Checks read object rows
 * straight from the database (newestObject) and the free counter from preferences (counter). Each
 * helper expects the screen the previous one left, so they must run in the flow's order.
 */
package com.lanleria.android.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.SeekBar;
import com.lanleria.android.imagecommon.ChoosePhotoActivity;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;
import com.lanleria.android.photomontage.brush.CreateObjectSecondStepClearActivity;
import com.lanleria.android.photomontage.canvas.AddCanvasWithMovementObjectActivity;
import com.lanleria.android.photomontage.canvas.CreateObjectFirstStepCutActivity;
import com.lanleria.android.photomontage.common.TrialPreferencesHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3: a new object cut from a camera photo or a picked image, from the start screen and from the editor. */
@RunWith(RobolectricTestRunner.class)
public class CutObjectTest {

	/** A 240x180 photo whose pixel (x, y) is rgb(x, y, 128). */
	static byte[] photo() {
		// Each pixel's red and green equal its x and y, so a colour read back names its source
		// point: rgb(37, 75, 128) came from photo (37, 75). Both sizes stay under 256, so no
		// channel overflows.
		Bitmap b = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 180; y++) {
			for (int x = 0; x < 240; x++) {
				b.setPixel(x, y, Color.rgb(x, y, 128));
			}
		}
		// PNG is lossless, so decoding returns the exact coordinate colours; only the app's later
		// scaling blurs them.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static Uri file(String name, byte[] bytes) throws Exception {
		// Written to external storage so it can be handed over as a file Uri, the way a picker
		// result would carry it; a file of the same name is overwritten.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
		return Uri.fromFile(f);
	}

	static void touch(Activity a, int action, float x, float y) {
		// Down time and event time are both now, and meta state is 0: a single-finger event
		// dispatched through the activity, so it reaches whichever view lies under (x, y).
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		a.dispatchTouchEvent(ev);
		ev.recycle();
	}

	static void drag(Activity a, float x0, float y0, float x1, float y1) {
		touch(a, MotionEvent.ACTION_DOWN, x0, y0);
		// Ten evenly spaced moves, so the handler sees a path, not a jump: drag(80, 175, 40, 155)
		// passes (76, 173), (72, 171) and so on to (40, 155).
		for (int i = 1; i <= 10; i++) {
			touch(a, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		touch(a, MotionEvent.ACTION_UP, x1, y1);
	}

	static void idleUntil(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Fails once 30 seconds have passed; each round drains the main looper and sleeps 20 ms,
		// so background work can finish and post back.
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Taps the popup's insertFace and answers the camera with the photo's bytes. */
	static void takePhoto(Activity caller) {
		// Drains the looper first, so the popup opened by the caller's preceding click is showing.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.insertFace).performClick();
		Intent camera = shadowOf(caller).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app must give the camera a content Uri to write into. The shadow resolver then
		// serves the photo's bytes from that Uri, so the OK result needs no data Intent.
		Uri row = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", row.getScheme());
		byte[] bytes = photo();
		shadowOf(caller.getContentResolver()).registerInputStreamSupplier(row, () -> new ByteArrayInputStream(bytes));
		shadowOf(caller).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the popup's insertImage; ChoosePhotoActivity's picker answers with the given result. */
	static void pickImage(Activity caller, int resultCode, Intent picked) {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.insertImage).performClick();
		// ChoosePhotoActivity sits between the caller and the system picker: it starts
		// ACTION_GET_CONTENT, must finish on the result it gets, and its own result then goes to
		// the caller.
		Activity choose = AppRun.next(caller);
		assertTrue(choose instanceof ChoosePhotoActivity);
		Intent picker = shadowOf(choose).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(choose).receiveResult(picker, resultCode, picked);
		assertTrue(choose.isFinishing());
		AppRun.returnResult(caller, choose);
	}

	/** Step 1 with its frame as set, next; returns step 2. */
	static CreateObjectSecondStepClearActivity cut(Activity cut) throws Exception {
		assertTrue(cut instanceof CreateObjectFirstStepCutActivity);
		cut.findViewById(R.id.fpBtnOK).performClick();
		// peekNextStartedActivity leaves the queued Intent in place for AppRun.next to consume;
		// step 1 may start step 2 only after further looper rounds, hence the wait.
		idleUntil(() -> shadowOf(cut).peekNextStartedActivity() != null);
		return AppRun.next(cut);
	}

	/** Taps next in step 2 and waits for the save; returns the step 1 it went back to, finished. */
	static Activity save(Activity cut, CreateObjectSecondStepClearActivity clear) throws Exception {
		clear.findViewById(R.id.fpBtnOK).performClick();
		idleUntil(clear::isFinishing);
		// Step 2 must finish with code 33; step 1, given that result, must finish with the same
		// code, which its caller receives next.
		assertEquals(33, shadowOf(clear).getResultCode());
		AppRun.returnResult(cut, clear);
		assertTrue(cut.isFinishing());
		assertEquals(33, shadowOf(cut).getResultCode());
		return cut;
	}

	/** The number of objects and the newest one's imgId, prevId and _id. */
	static String[] newestObject(Activity a) {
		IMagicDbAdapter db = new IMagicDbAdapter(a).open();
		// Columns are read straight after the query. The array holds the row count, the object
		// file path, the preview file path and the row id, all as strings.
		Cursor c = db.fetchLastTodoWithCurrentParentName(600000);
		String[] row = {c.getCount() + "", c.getString(c.getColumnIndexOrThrow("imgId")),
				c.getString(c.getColumnIndexOrThrow("prevId")), c.getString(c.getColumnIndexOrThrow("_id"))};
		c.close();
		db.close();
		return row;
	}

	static int counter(Activity a) {
		// The tests expect 2 before any save, one less after each save and 0 once the free objects
		// are used up.
		return TrialPreferencesHelper.getPrefs(a, "objectConstructor", 2);
	}

	static boolean near(int pixel, int r, int g, int b) {
		// Requires full opacity, so an erased, transparent pixel never counts as near; each
		// channel may be off by 3 to absorb rounding from scaling.
		return Color.alpha(pixel) == 255 && Math.abs(Color.red(pixel) - r) <= 3
				&& Math.abs(Color.green(pixel) - g) <= 3 && Math.abs(Color.blue(pixel) - b) <= 3;
	}

	@Test
	public void photoIsCutErasedSavedAndOpensInEditor() throws Exception {
		StartActivity start = AppRun.launch();
		start.findViewById(R.id.createUserBrushButton).performClick();
		takePhoto(start);

		// step 1: the photo fills the width, 320x240 at y 115; its frame is (60,45)-(180,135) of the photo;
		// the top left corner is dragged to (30,30)
		Activity cut = AppRun.next(start);
		// The photo is scaled by 320/240 = 4/3, so photo (60, 45) lies on screen at (80, 115 + 60)
		// = (80, 175); dropping it at (40, 155) gives photo (40 × 0.75, 40 × 0.75) = (30, 30).
		drag(cut, 80, 175, 40, 155);
		CreateObjectSecondStepClearActivity clear = cut(cut);

		// step 2: the 150x105 cut fills the width, 320x224 at y 123; the saved 400x400 object is 1.25 times the screen
		drag(clear, 20, 163, 300, 163); // erases around object y 50, 41 px high
		// The first stroke's row: screen y 163 is cut y (163 − 123) × 150/320 = 18.75, which is
		// object y 18.75 × 400/150 = 50. The brush size is then raised to 80 for the second
		// stroke.
		clear.findViewById(R.id.showBrushSettingsButton).performClick();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) settings.findViewById(R.id.settingsSizeBar)).setProgress(80);
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		drag(clear, 20, 283, 300, 283); // erases around object y 200, 100 px high
		clear.findViewById(R.id.changeHistoricalModButton).performClick();
		// changeHistoricalModButton switches the brush from erasing to restoring; from screen x
		// 170 on, the first stroke's pixels come back, object (340, 50) among them.
		drag(clear, 170, 163, 300, 163); // paints the right part of the first stroke back
		clear.findViewById(R.id.showWallpaperButton).performClick();
		assertEquals(Color.rgb(0, 255, 3), ((ColorDrawable) clear.findViewById(R.id.mainRelativeLayout).getBackground()).getColor());
		// save returns step 1, finished with code 33; passing that result to the start screen
		// makes it start the editor checked below.
		AppRun.returnResult(start, save(cut, clear));
		assertEquals(1, counter(start));

		String[] row = newestObject(start);
		// Three object rows existed before the save, so the new one makes four.
		assertEquals("4", row[0]);
		Bitmap object = BitmapFactory.decodeFile(row[1]);
		assertEquals(400, object.getWidth());
		assertEquals(400, object.getHeight());
		// object (u, v) is photo (30 + u * 0.375, 30 + v * 0.375)
		assertTrue(near(object.getPixel(20, 120), 37, 75, 128));
		// Object (380, 270) maps to photo (30 + 142.5, 30 + 101.25) = (172.5, 131.25), read back
		// within tolerance as rgb(172, 131, 128).
		assertTrue(near(object.getPixel(380, 270), 172, 131, 128));
		assertTrue(near(object.getPixel(340, 50), 157, 49, 128)); // painted back
		assertEquals(0, Color.alpha(object.getPixel(60, 50))); // erased
		assertEquals(0, Color.alpha(object.getPixel(200, 200)));
		assertEquals(0, Color.alpha(object.getPixel(200, 160))); // only the bigger brush reaches it
		assertEquals(0, Color.alpha(object.getPixel(200, 350))); // below the cut
		Bitmap preview = BitmapFactory.decodeFile(row[2]);
		assertEquals(130, preview.getWidth());
		assertEquals(87, preview.getHeight());
		assertTrue(near(preview.getPixel(5, 20), 39, 65, 128));

		// result 33: the start screen opens the new object in the editor
		Intent editor = shadowOf(start).peekNextStartedActivity();
		// The editor gets the object file as its data and the row id as userObjectId; AppRun.next
		// consumes that start, and no second start follows it.
		assertEquals(Uri.fromFile(new File(row[1])), editor.getData());
		assertEquals(Long.parseLong(row[3]), editor.getLongExtra("userObjectId", 0));
		assertTrue(AppRun.next(start) instanceof AddCanvasWithMovementObjectActivity);
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void fromEditorGalleryAndFreeCounterRunsOut() throws Exception {
		StartActivity start = AppRun.launch();
		OpenObjectTest.tap((Gallery) start.findViewById(R.id.galleryStartActivity), 0);
		AddCanvasWithMovementObjectActivity editor = AppRun.next(start);
		Gallery objects = (Gallery) editor.findViewById(R.id.galleryOfUserObject);
		assertEquals(4, objects.getCount()); // "create" and the 3 samples
		Uri picked = file("picked.png", photo());

		// Three rounds: a pick, a camera photo, a pick. The first two save and lower the counter
		// by one each; the third finds it at 0.
		for (int made = 0; made < 3; made++) {
			// position 0: free users first see the upsell dialog; its "Yes" goes on to the popup
			ShadowAlertDialog.reset();
			OpenObjectTest.tap(objects, 0);
			AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(editor.getString(R.string.trialVersionObjectConstructorTittle), shadowOf(upsell).getTitle());
			upsell.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			if (made == 1) {
				takePhoto(editor);
			} else {
				pickImage(editor, Activity.RESULT_OK, new Intent().setData(picked));
			}
			Activity cut = AppRun.next(editor);
			CreateObjectSecondStepClearActivity clear = cut(cut);
			if (made < 2) {
				AppRun.returnResult(editor, save(cut, clear));
				assertEquals(1 - made, counter(editor));
				// the new object is in the editor's gallery, selected
				String[] row = newestObject(editor);
				assertEquals(4 + made + "", row[0]);
				assertEquals(5 + made, objects.getCount());
				// The new object takes position 1, right after the create item at 0.
				assertEquals(1, objects.getSelectedItemPosition());
				assertEquals(Long.parseLong(row[3]), ((GalleryItem) objects.getSelectedItem()).id);
			} else {
				// the free objects are used up: the trial dialog, without Cancel, instead of a save
				ShadowAlertDialog.reset();
				// With the counter at 0, next in step 2 shows the trial dialog instead of saving;
				// step 2 stays open and the row count stays at 5.
				clear.findViewById(R.id.fpBtnOK).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(editor.getString(R.string.trialVersionObjectConstructorTittle), shadowOf(trial).getTitle());
				assertEquals(editor.getString(R.string.dialogBuyOnMarket), trial.getButton(DialogInterface.BUTTON_POSITIVE).getText());
				assertEquals(View.GONE, trial.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
				assertFalse(clear.isFinishing());
				assertEquals("5", newestObject(editor)[0]);
			}
		}
	}

	@Test
	public void cancelledOrEmptyPickGoesBackToStartScreen() throws Exception {
		StartActivity start = AppRun.launch();
		// cancelled, nothing picked, an empty file picked
		Intent[] picks = {null, new Intent(), new Intent().setData(file("empty.png", new byte[0]))};
		int[] results = {Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_OK};
		// Each of the three results must leave the start screen in place without starting the cut
		// step.
		for (int i = 0; i < picks.length; i++) {
			start.findViewById(R.id.createUserBrushButton).performClick();
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			pickImage(start, results[i], picks[i]);
			assertNull(shadowOf(start).getNextStartedActivity());
			assertNotNull(start.findViewById(R.id.galleryStartActivity));
		}
		start.findViewById(R.id.createUserBrushButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.insertFace).performClick();
		// The camera path cancelled as well; afterwards only the three existing object rows
		// remain.
		shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(start).getNextStartedActivity());
		assertEquals("3", newestObject(start)[0]);

		// the editor's popup too
		OpenObjectTest.tap((Gallery) start.findViewById(R.id.galleryStartActivity), 0);
		AddCanvasWithMovementObjectActivity editor = AppRun.next(start);
		OpenObjectTest.tap((Gallery) editor.findViewById(R.id.galleryOfUserObject), 0);
		// The upsell dialog's negative button goes on to the editor's popup, where the empty file
		// is picked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pickImage(editor, Activity.RESULT_OK, picks[2]);
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void unreadableImageClosesStep1() {
		// A file Uri to a path that does not exist; step 1 must already be finishing when setup
		// returns.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateObjectFirstStepCutActivity.class)
				.setData(Uri.fromFile(new File("/nonexistent.png")));
		assertTrue(Robolectric.buildActivity(CreateObjectFirstStepCutActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void collapsedFrameStillGoesOn() throws Exception {
		StartActivity start = AppRun.launch();
		start.findViewById(R.id.createUserBrushButton).performClick();
		takePhoto(start);
		Activity cut = AppRun.next(start);
		// Photo (180, 135) lies on screen at (180 × 4/3, 115 + 135 × 4/3) = (240, 295), so the
		// frame shrinks to nothing and step 1 must still start step 2.
		drag(cut, 80, 175, 240, 295); // the top left corner onto the bottom right one
		assertNotNull(cut(cut));
	}
}
