/*
 * Unlocks extra content when the user enters a matching code in a web page shown inside this
 * activity. The OK button runs the page's checkCode script, and the page passes the entered code
 * back through the JSInterface bridge registered as Android, which moves it to the UI thread to be
 * checked. A match is saved as a preference flag by FacebookContentHelper. Blank input closes the
 * activity at once, and the other outcomes close it once their dialog is clicked.
 */
package com.lanleria.android.common.facebookcontent;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lanleria.android.common.R;
import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.common.ui.AbstractWhatsNewActivity;

public class FacebookActivity extends AbstractWhatsNewActivity{
	private static final Object PROMO_CODE = "732-261-737";
	private static final Object PROMO_CODE2 = "732-000-737";

	private static final String TAG = FacebookActivity.class.getSimpleName();

	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button ok = (Button) findViewById(R.id.ok);
		if (ok != null){
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkCode();
				}
			});
		}
	}

	protected void setupContentView() {
		super.setupContentView();
		webView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on both for the page's checkCode script and for calls into the
		// Android bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.8 (KHTML, like Gecko) Chrome/17.0.940.0 Safari/535.8");

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());

		// Page scripts can call sendInfo as Android.sendInfo, because that method carries the
		// JavascriptInterface annotation.
		webView.addJavascriptInterface(new JSInterface(), "Android");
	}

	protected void checkCode() {
		try{
			Log.i(TAG, "URL:" + webView.getUrl());
			// When the WebView reports about:blank, the page's own checkCode script is run; any
			// other URL reloads the HTML text from getHTMLText() instead.
			if("about:blank".equals(webView.getUrl())){
				webView.loadUrl("javascript:checkCode()");
			}else{
				loadHtml(getResources().getString(getHTMLText()));
			}
		}catch (Throwable e) {
			finish();
		}
	}
	
	protected void checkCode(String code) {
		if(code == null || code.trim().equals("")){
			finish();
		}else if(code.equals(PROMO_CODE) || code.equals(PROMO_CODE2)){
			activateFacebookCategory();
		}else{
			DialogHelper.showDialog(this, R.string.wrongCodeTitle, R.string.wrongCodeMessage,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
	}

	private void activateFacebookCategory() {
		FacebookContentHelper.activateFacebookContent(this);

		DialogHelper.showDialog(this, R.string.informationDialogTitle, R.string.correctCodeMessage,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FacebookActivity.this.finish();
					}

				});
	}

	@Override
	protected Class<? extends Activity> getMainClass() {
		return null;
	}

	@Override
	protected int getHTMLText() {
		return R.string.facebookText;
	}
	
	class JSInterface{
		@android.webkit.JavascriptInterface
		public void sendInfo(String code){
			// called on the WebView's JavaBridge thread: the dialogs are shown on the UI thread
			runOnUiThread(new Runnable() { public void run() {
			checkCode(code);
			}});
		}
	}
}
