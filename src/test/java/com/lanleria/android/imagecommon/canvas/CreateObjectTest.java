package com.lanleria.android.imagecommon.canvas;

import static com.lanleria.android.imagecommon.canvas.CanvasRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.brush.activity.CreateObjectSecondStepClearActivity;
import com.lanleria.android.imagecommon.canvas.activity.AddCanvasWithMovementObjectActivity;
import com.lanleria.android.imagecommon.canvas.activity.CreateObjectFirstStepCutActivity;
import com.lanleria.android.imagecommon.settings.TrialPreferencesHelper;
import com.lanleria.android.photomontage.AppRun;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** L12: cut a rectangle of the caller's photo, erase part of it, save it as a user object, place it on the photo. */
@RunWith(RobolectricTestRunner.class)
public class CreateObjectTest {

	@Test
	public void cutEraseSaveAndPlace() throws Exception {
		importCatalogue();
		Uri uri = photo("object");
		CreateObjectFirstStepCutActivity cut = start(CreateObjectFirstStepCutActivity.class, uri, "fromFinalActivity", true);
		// The screen opens on a dialog asking where to cut from.
		ImageView current = (ImageView) dialog().findViewById(R.id.imageViewCurrentImage);
		current.performClick(); // cut from the current image
		drag(cut, 80, 117, 120, 150);
		drag(cut, 240, 352, 200, 300);
		drag(cut, 160, 220, 180, 230); // 140..220 x 160..310: 20 px red, 60 px blue
		cut.findViewById(R.id.fpBtnOK).performClick();
		// peek, not get, so next(cut) can still take the intent.
		until("cut", () -> shadowOf(cut).peekNextStartedActivity() != null);

		CreateObjectSecondStepClearActivity clear = next(cut);
		drag(clear, 20, height() / 2, 300, height() / 2); // erase a band across the middle
		clear.findViewById(R.id.fpBtnOK).performClick();
		// Polls the rows without running the main looper, so the screen has not yet finished. If
		// 30 s pass, the loop ends and the count assertion below fails.
		for (long end = System.currentTimeMillis() + 30000; rows(600000).getCount() == 0 && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
		// the object is saved; the screen, not yet closed, draws a frame
		clear.getWindow().getDecorView().draw(new android.graphics.Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		until("saved", clear::isFinishing);
		// 17 is the code cut passes on after step 2.
		AppRun.returnResult(cut, clear);
		assertTrue(cut.isFinishing());
		assertEquals(17, shadowOf(cut).getResultCode());

		Cursor row = rows(600000);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		Bitmap object = BitmapFactory.decodeFile(row.getString(row.getColumnIndexOrThrow("imgId")));
		// 150 high scaled to 400 is x 8/3, so 80 wide becomes 213. The red 20 px becomes 53: red
		// at x 0..52, blue to 212, clear beyond.
		assertEquals(400, object.getWidth()); // the cut scaled to 400 high, 213 wide, in a 400 x 400 square
		assertEquals(400, object.getHeight());
		assertTrue(near(object.getPixel(20, 100), LEFT));
		assertTrue(near(object.getPixel(150, 100), RIGHT));
		assertEquals(0, Color.alpha(object.getPixel(150, 200))); // erased
		assertEquals(0, Color.alpha(object.getPixel(300, 100)));
		assertEquals(130, BitmapFactory.decodeFile(row.getString(row.getColumnIndexOrThrow("prevId"))).getWidth());
		assertEquals(1, TrialPreferencesHelper.getPrefs(clear, "objectConstructor", 2));

		// The newest object is the last gallery item.
		AddCanvasWithMovementObjectActivity objects = next(clear); // on the user objects, the new one last
		Gallery gallery = (Gallery) objects.findViewById(R.id.mygallery);
		click(gallery, gallery.getAdapter().getCount() - 1);
		objects.findViewById(R.id.fpBtnOK).performClick();
		until("placed and saved", objects::isFinishing);
		// 0.7 x 400 = 280 px centred on (160, 235) spans x 20..300 and y 95..375. Screen (130,
		// 150) is object (157, 79), which is blue; screen y 235 is object y 200, which is erased.
		Bitmap out = read(uri); // 0.7 of 400 in the middle: blue of the object over red of the photo
		assertTrue(near(out.getPixel(130, 150), RIGHT));
		assertTrue(near(out.getPixel(130, 235), LEFT)); // the photo through the erased band
	}

	/** Free version: with no free objects left step 2 only offers the full version and saves nothing. */
	@Test
	public void noFreeObjectLeft() throws Exception {
		// Zero free objects left.
		TrialPreferencesHelper.setPrefs(RuntimeEnvironment.getApplication(), "objectConstructor", 0);
		Uri uri = photo("none");
		// Step 2 started directly, without step 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateObjectSecondStepClearActivity.class)
				.setData(uri).putExtra("originalUri", uri.toString());
		CreateObjectSecondStepClearActivity clear = start(intent);
		clear.findViewById(R.id.fpBtnOK).performClick();
		idle();
		assertEquals(clear.getString(R.string.trialVersionObjectConstructorTittle), title(dialog()));
		assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(clear.isFinishing());
		// The refused save adds no row.
		assertEquals(0, rows(600000).getCount());
	}

	/** The system recreates step 1 while the camera is in front; the photo still arrives. */
	@Test
	public void photoAfterRecreation() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateObjectFirstStepCutActivity.class)
				.setData(photo("current")).putExtra("fromFinalActivity", true);
		// Built with a controller so that recreate() is available.
		ActivityController<CreateObjectFirstStepCutActivity> c = Robolectric.buildActivity(CreateObjectFirstStepCutActivity.class, intent).setup();
		dialog().findViewById(R.id.insertFace).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		byte[] bytes = Files.readAllBytes(Paths.get(photo("camera", 480, 320).getPath()));
		// The camera's output Uri now yields the 480 x 320 photo's bytes.
		shadowOf(c.get().getContentResolver()).registerInputStreamSupplier(
				camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(bytes));
		// Recreated before the result, so the new instance must still know the output Uri.
		c.recreate();
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		// 320 scaled by 2/3 is 213 high; (470 - 213) / 2 = 128 is its top, so y 60 is empty.
		assertEquals(0, Color.alpha(screen(c.get()).getPixel(20, 60))); // the 480 x 320 photo shows at y 128..341
		assertTrue(near(screen(c.get()).getPixel(20, 200), LEFT));
	}
}
