/*
 * Supplies app-specific values to AbstractVersionAnalyzer: resource ids for the paid-object
 * dialog, the paid version link, the activation key package name and the paid package suffix.
 */
package com.lanleria.android.photomontage.common;

import android.content.Context;

import com.lanleria.android.common.version.AbstractVersionAnalyzer;
import com.lanleria.android.photomontage.R;

public class VersionAnalyzer extends AbstractVersionAnalyzer {

	public VersionAnalyzer(Context context) {
		super(context);
	}

	@Override
	protected String getKey(String MIEI) {
		// Builds the key by placing the given value between a fixed prefix and a fixed suffix.
		return "imagic app"+MIEI+"lanleria";
	}

	@Override
	public int getPaidObjectMessage() {
		return R.string.paidObjectMessage;
	}


	@Override
	public int getPaidObjectTitle() {
		return R.string.paidObjectTitle;
	}

	private final static String paidVersionURL="market://details?id=com.lanleria.android.imontage.pro";
	@Override
	protected String getActivationKeyPackageName() {
		return "com.lanleria.image.activationkey";
	}
	@Override
	public String getPaidVersionURL() {
		return paidVersionURL;
	}


    @Override
    public String getPaidPackage() {
        return ".imontage.pro";
    }
}
