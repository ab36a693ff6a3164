package com.lanleria.android.common.version;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Basic class for all versions information holders
 * 
 * Contains common functionality related to logic of paid and free applications:
 * 1. Check paid version activity
 * 2. Check has activation key activity
 * 3. Working with activation codes
 */
public abstract class AbstractVersionAnalyzer {

	/**
	 * This preference entry holds the MD5 hex of getKey(imei) for the device that activated.
	 */
	private static final String ACTIVATION_CODE_KEY = "activationCode";
	
	/**
	 * Url of paid version title
	 */
	public abstract String getPaidVersionURL();

	protected abstract String getPaidPackage();
	
	/**
	 * Resource id of the string to be shown if client clicks on the paid package in the advanced screen
	 */
	public abstract int getPaidObjectMessage();
	
	/**
	 * Resource id of the string to be used for the title of paid option in the advanced screen
	 */
	public abstract int getPaidObjectTitle();
	
	/**
	 * Package name of the activation key application that unlocks the paid features
	 * when it is signed with the same signature.
	 */
	protected String getActivationKeyPackageName()
	{
		return null;
	}
	
	/**
	 * Returns true only when a subclass overrides getActivationKeyPackageName with a non-null
	 * name.
	 */
	public boolean hasActivationKey()
	{
		return getActivationKeyPackageName() != null;
	}

	/**
	 * Key that is used for the activation codes algorithm.
	 * @param imei 
	 */
	protected abstract String getKey(String imei);
	
	protected Context context;
	
	protected static final String baseMarketURL = "market://details?id=";
	
	public AbstractVersionAnalyzer(Context context)
	{
		this.context = context;
	}
	
	/** Checks if current application is paid (unlocked) */
	public boolean isProVersion() {
		boolean res = false;
		// The checks run in order. A package name that contains the paid package is pro at once.
		// Otherwise a matching-signature key application is tried, then the stored code.
		if (!context.getPackageName().contains(getPaidPackage()))
		{
			boolean activationKeyFound = false;
			if (getActivationKeyPackageName() != null)
			{
				// Activation key application signed with the same key unlocks the application
				PackageManager pm = context.getPackageManager();
				if (pm.checkSignatures(context.getPackageName(), getActivationKeyPackageName()) == PackageManager.SIGNATURE_MATCH)
				{
					activationKeyFound = true;
					res = true;
				}
			}
			
			if (!activationKeyFound)
			{
				// The stored code is checked against a hash of the current device id, so a code
				// saved on one device fails on another.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				String activationCode = prefs.getString(ACTIVATION_CODE_KEY, null);
				
				if (activationCode != null)
				{
					res = isCorrectActivationCode(activationCode);
				}				
			}
		}
		else res = true;
		return res;
	}
	
	/** Opens paid version in the google market */
	public void openPaidVersion() {
		// make intent and start it
		Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getPaidVersionURL()));
		context.startActivity(myIntent);
	}
	
	/**
	 * Opens Google Play app with activation key.
	 */
	public void openActivationKeyApplication()
	{
		if (getActivationKeyPackageName() != null)
		{
			String url = baseMarketURL + getActivationKeyPackageName();
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(myIntent);
		}
	}
	
	/**
	 * Checks if specified string is a correct activation code
	 * @param activationCode - string to check
	 * @return true if specified value is current activation code
	 */
	public boolean isCorrectActivationCode(String activationCode) {
		boolean res = false;
		// getImei returns an empty string when no id is available. On such devices this method
		// always returns false.
		String deviceId = getImei();
		
		if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(activationCode))
		{
			String code = md5(getKey(deviceId));
			res = activationCode.equals(code);
		}
	
		return res;
	}
	
	/**
	 * Registers current application as pro version
	 */
	public void activateProVersion() {
		// The code is saved even when the device id is empty. isCorrectActivationCode accepts it
		// later only if getImei then returns a non-empty id.
		String deviceId = getImei();
		
		String activationCode = md5(getKey(deviceId));
		
		saveActivationCode(activationCode);
	}
	
	/**
	 * Clears activation code.
	 */
	public void clearActivationCode() {
		// Storing null makes isProVersion skip the code check entirely.
		saveActivationCode(null);;
	}
	
	/**
	 * Used to modify activation code
	 * @param activationCode - activation code to save.
	 */
	public void saveActivationCode(String activationCode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ACTIVATION_CODE_KEY, activationCode);
		editor.commit();
	}
	
	/**
	 * Returns unique ID for system, or an empty string if none is available.
	 */
	protected String getImei() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Requires the TelephonyManager service. A null or empty id is normalised to an empty
		// string so callers never see null.
		String deviceId = tm.getDeviceId();
		
		if (TextUtils.isEmpty(deviceId))
		{
			deviceId = "";
		}
		return deviceId;
	}
	
	public static String md5(String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance("MD5");
	        // Uses the platform default charset, so the hash depends on it for non-ASCII keys.
	        digest.update(s.getBytes());
	        
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++)
	            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	    }
	    // Returned only when MD5 is unavailable.
	    return "";
	}

	public void clear() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = p.edit();
		// Stores an empty string rather than removing the entry. isCorrectActivationCode rejects
		// empty codes, so this also ends the unlock.
		e.putString(ACTIVATION_CODE_KEY, "");
		e.commit();
	}
}
