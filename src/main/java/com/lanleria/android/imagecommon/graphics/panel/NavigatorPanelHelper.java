/*
 * Fills the stepName and stepDescription labels inside a given view from two string resource ids,
 * skipping any label the view does not contain.
 */
package com.lanleria.android.imagecommon.graphics.panel;

import android.view.View;
import android.widget.TextView;

import com.lanleria.android.imagecommon.R;

public class NavigatorPanelHelper {
	public static void setStepInformation(View mainView, int stepName, int stepDescription){
		final View stepNameLabel = mainView.findViewById(R.id.stepName);
		// findViewById returns null when the view hierarchy has no such id, so panels without one
		// of the labels are left untouched.
		if (stepNameLabel != null) {
			((TextView) stepNameLabel).setText(mainView.getResources().getString(stepName));				
		}
		
		final View stepDescriptionLabel = mainView.findViewById(R.id.stepDescription);
		if (stepDescriptionLabel != null) {
			((TextView) stepDescriptionLabel).setText(mainView.getResources().getString(stepDescription));				
		}
	}	
}
