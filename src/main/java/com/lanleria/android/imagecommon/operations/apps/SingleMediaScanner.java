/*
 * Runs one media scan per instance: the constructor connects to the scanner service, the connected
 * callback scans the file's absolute path, and the completion callback disconnects.
 */
package com.lanleria.android.imagecommon.operations.apps;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

import java.io.File;

/**
 * Scans one saved file so that it shows up in the gallery
 */
public class SingleMediaScanner implements MediaScannerConnectionClient {

	private MediaScannerConnection mediaScannerConnection;
	private File file;

	public SingleMediaScanner(Context context, File file) {
		// Both fields are set before connect, since the connected callback reads them.
		this.file = file;
		mediaScannerConnection = new MediaScannerConnection(context, this);
		mediaScannerConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		mediaScannerConnection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mediaScannerConnection.disconnect();
	}

}
