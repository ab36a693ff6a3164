/*
 * Builds one alert dialog from a layout with four rows. Each row's id, button id, helper, app
 * const and minimum version sit at the same index of five parallel arrays. The row whose const
 * equals the caller's const is hidden and its button gets no listener. Every other button
 * dismisses the dialog, then passes the bitmap, Uri, caller const and that row's minimum version
 * to the helper at the same index. The arrays must keep the same length and order, since the loop
 * runs to BUTTONS.length and indexes all of them with i.
 */
package com.lanleria.android.common.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.lanleria.android.common.R;

/**
 * Dialog of the Lanleria image applications: runs the chosen one with the image
 * or opens its page on the market
 */
public class RunImageApplicationHelper {

	// rows and buttons of the dialog: iMagic, iCollage, iMontage, FaceInCard
	private static final int[] ROWS = { R.id.runApplicationLinearLayout1, R.id.runApplicationLinearLayout2,
			R.id.runApplicationLinearLayout3, R.id.runApplicationLinearLayout4 };
	private static final int[] BUTTONS = { R.id.runApplicationButton1, R.id.runApplicationButton2,
			R.id.runApplicationButton3, R.id.runApplicationButton4 };

	/**
	 * @param currentAppConst - const of the running application (its row is hidden)
	 * @param minVersionIMagic - minimal version codes of the applications
	 */
	public static void showDialog(final Activity activity, final Bitmap bitmap, final Uri imageUri,
			final int currentAppConst, int minVersionIMagic, int minVersionICollage, int minVersionIMontage,
			int minVersionFaceInCard) {
		// Indices 0 and 2 use their own helper classes. Indices 1 and 3 are AnotherAppHelper
		// instances that only supply package names, a start activity and a market link.
		final SendImageToIMagicHelper[] helpers = { new SendImageToIMagicHelper(),
				new AnotherAppHelper("com.lanleria.android.icollage.free", "com.lanleria.android.icollage.pro",
						"com.lanleria.android.icollage.StartActivity"),
				new SendImageToIMontageHelper(),
				new AnotherAppHelper("com.lanleria.android.faceincard.free", "com.lanleria.android.faceincard.pro",
						"com.lanleria.android.faceincard.StartActivity") };
		int[] appConsts = { SendImageToIMagicHelper.getMagicConst(), SendImageToIMagicHelper.getICollageConst(),
				SendImageToIMagicHelper.getMontageConst(), SendImageToIMagicHelper.getFaceConst() };
		final int[] minVersions = { minVersionIMagic, minVersionICollage, minVersionIMontage, minVersionFaceInCard };

		View layout = activity.getLayoutInflater().inflate(R.layout.run_image_application_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.runImageApplicationHelperTitle);
		builder.setIcon(R.drawable.app_icon_run_image_application);
		builder.setView(layout);
		// The dialog is created before the loop so each listener can capture it and dismiss it
		// before handing off.
		final AlertDialog dialog = builder.create();

		for (int i = 0; i < BUTTONS.length; i++) {
			if (appConsts[i] == currentAppConst) {
				layout.findViewById(ROWS[i]).setVisibility(View.GONE);
				continue;
			}
			// The index is copied into a final local because the anonymous listener cannot capture
			// the changing loop variable i.
			final int app = i;
			layout.findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					helpers[app].runOrDownloadAnotherAppNonStatic(activity, bitmap, imageUri, currentAppConst,
							minVersions[app], SendImageToIMagicHelper.RUN_APP);
				}
			});
		}
		dialog.show();
	}

	// application without a helper of its own
	private static class AnotherAppHelper extends SendImageToIMagicHelper {
		private String freePackage;
		private String proPackage;
		private String startActivity;

		AnotherAppHelper(String freePackage, String proPackage, String startActivity) {
			this.freePackage = freePackage;
			this.proPackage = proPackage;
			this.startActivity = startActivity;
		}

		@Override
		protected void initApplicationPackages() {
			iMagicFreePackage = freePackage;
			iMagicProPackage = proPackage;
			startActivityName = startActivity;
			// The market link always names the free package, even when a pro package is given.
			linkToApplication = "market://details?id=" + freePackage;
		}
	}
}
