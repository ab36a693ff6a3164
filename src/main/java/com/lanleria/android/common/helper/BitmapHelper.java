/*
 * Static helpers that move images between bitmaps, files, content URIs, the MediaStore, intents
 * and HTTP, plus utilities for folders, connectivity checks and stream copying. Loading goes
 * through the ContentResolver (loadScaledBitmap, getBitmap). Writing goes through saveBitmap,
 * which both putBitmap and createPreviewBitmap call. Downloads decode straight from an
 * HttpURLConnection stream. The one piece of shared static state is firstError, which
 * keepFirstError fills from the connectivity check and the error-bitmap helper. Most failures come
 * back as null or false results plus log output, while toByteArray and copy pass IOException on to
 * the caller.
 */
package com.lanleria.android.common.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class BitmapHelper {

    /**
     * Chunk size in bytes for each read in copy.
     */
    private static final int BUFFER_SIZE = 4096;

    private static final String TAG = "com.lanleria.photoedition.BitmapHelper";

    public static final String faceInCardTemplateFileExtension = ".fic";

    /**
     * Side length in pixels of the square bitmap that createPreviewBitmap draws.
     */
    public static final int PREVIEW_WIDTH = 50;
    public static final int PREVIEW_HEIGHT = 50;

    public static final long DOWNLOAD_STATUS_BUILTIN = 1;
    public static final long DOWNLOAD_STATUS_NOT_DOWNLOADED = 2;
    public static final long DOWNLOAD_STATUS_DOWNLOADED = 3;

    /**
     * Joined around the package name by createTemplateDirIfNotExists, giving
     * /Android/data/<package>/templates under the external storage root.
     */
    private static String appDataDir1 = "/Android/data/";
    private static String appDataDir2 = "/templates";

    @SuppressWarnings("unused")
    private static String appData1 = "/sdcard";
    @SuppressWarnings("unused")
    private static String appData2 = "/";

    private static String deletedFile = "file was deleted from disk";
    private static String fileNotFound = "file not found";

    /**
     * Holds the first message passed to keepFirstError, and later messages leave it unchanged.
     * Nothing in this class clears it, so it is shared by all callers for as long as the class
     * stays loaded.
     */
    private static String firstError = null;

    /**
     * Hands a bitmap to another screen as a file rather than inside the intent. It is written as
     * lossless PNG into the app cache, named after the target component's class name, or
     * "finalActivity" when the intent has no component. The file URI is then set as the intent's
     * data, and a second call for the same target overwrites the same file.
     */
    public static boolean putBitmap(Context context, Intent intent,
                                    Bitmap bitmap) {
        File cacheDir = context.getCacheDir();
        File tmpFile;
        if (intent.getComponent() != null) {
            tmpFile = new File(cacheDir, intent.getComponent()
                    .getClassName());
        } else {
            tmpFile = new File(cacheDir, "finalActivity");
        }
        saveBitmap(context, bitmap, tmpFile, Bitmap.CompressFormat.PNG, 100);
        intent.setData(Uri.fromFile(tmpFile));
        return true;
    }

    public static Paint initPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(true);
        return p;
    }

    /**
     * The result is written as JPEG under /android/data/<package>/ on external storage, named with
     * the current time in milliseconds and no extension. The returned URI is null if writing
     * fails.
     */
    public static Uri createPreviewBitmap(Context context, Bitmap src) {
        Bitmap bitmap = Bitmap.createBitmap(PREVIEW_WIDTH, PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own to fill exactly 50 by 50, so proportions are not kept: a
        // 200x100 source gets factors 0.25 and 0.5.
        matrix.preScale(
                (float) PREVIEW_WIDTH / src.getWidth(),
                (float) PREVIEW_HEIGHT / src.getHeight()
        );
        Canvas canvas = new Canvas(bitmap);
        Paint p = initPaint();
        p.setColor(Color.WHITE);
        // The white fill goes down first so that transparent parts of src end up white in the
        // JPEG, which has no alpha channel.
        canvas.drawRect(0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT, p);
        canvas.drawBitmap(src, matrix, initPaint());
        File sdCard = Environment.getExternalStorageDirectory();
        String filePath = "/android/data/" + context.getPackageName();
        // The folder is made relative to the external storage root, the same root the File below
        // uses. A folder that cannot be made shows up only as a null URI from saveBitmap.
        BitmapHelper.createDirIfNotExists(filePath);
        Date date = new Date();
        File file = new File(sdCard, filePath + "/" + date.getTime());
        return BitmapHelper.saveBitmap(context, bitmap, file);
    }

    /**
     * Shorthand for a JPEG at quality 100.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, File tmpFile) {
        return saveBitmap(context, bitmap, tmpFile, Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * FileOutputStream creates or truncates tmpFile. The URI is returned only when compress
     * reported success and the flush and close both went through. A failure to open the file
     * (FileNotFoundException is an IOException) leaves bos null and also yields null.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, File tmpFile,
                                 Bitmap.CompressFormat format, int compressRate) {
        BufferedOutputStream bos = null;
        boolean saved = false;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
            saved = bitmap.compress(format, compressRate, bos);
            bos.flush();
        } catch (IOException ie) {
            saved = false;
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                saved = false;
            }
        }
        // a file that could not be written is no result
        if (!saved) {
            return null;
        }
        return Uri.fromFile(tmpFile);
    }

    /**
     * Returns the Bitmap stored under the "bitmap" extra, or null when the intent carries none.
     */
    public static Bitmap getBitmap(Context context, Intent i) {
        return i.getParcelableExtra("bitmap");
    }

    /**
     * Decodes in two passes: a bounds-only pass reads the size, then the real decode uses a
     * power-of-two inSampleSize to save memory before createScaledBitmap sets the final size.
     * minWidth and minHeight act as the target size, not as a lower bound on the result. Returns
     * null on a null URI or an I/O failure.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri imgUri,
                                          int minWidth, int minHeight, boolean saveProportions) {

        Bitmap bmp = null;
        if (imgUri == null) { // an image that saveBitmap could not write (e.g. an object's preview)
            return bmp;
        }
        ContentResolver cr = context.getContentResolver();
        InputStream in = null;

        try {
            in = cr.openInputStream(imgUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // allocated. That pass consumes the stream, which is why it is closed here and opened
            // again for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            in.close();

            // Decode bitmap with inSampleSize set
            BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            int scale = 1;
            // Halves while both halves stay above the target. For 4000x3000 with a 500x500 target,
            // 2000x1500 and 1000x750 pass, then 500 is not above 500, so scale ends at 4 with
            // 1000x750.
            while (width / 2 > minWidth && height / 2 > minHeight) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            scaledOptions.inSampleSize = scale;

            float scaledWidth = minWidth;
            float scaledHeight = minHeight;

            // Keeps the longer side at its target and derives the other side from the ratio of the
            // halved size. In the example, 1000/750 gives 1.333, so the result is 500x375. Without
            // saveProportions it is stretched to 500x500.
            if (saveProportions) {
                float aspectRatio = (float) width / height;
                if (width > height) {
                    scaledWidth = minWidth;
                    scaledHeight = minWidth / aspectRatio;
                } else {
                    scaledHeight = minHeight;
                    scaledWidth = minHeight * aspectRatio;
                }
            }

            in = cr.openInputStream(imgUri);

            // Only images larger than the requested size are scaled
            if (options.outWidth > minWidth && options.outHeight > minHeight) {
                bmp = BitmapFactory.decodeStream(in, null, scaledOptions);
                bmp = Bitmap.createScaledBitmap(bmp, (int) scaledWidth, (int) scaledHeight,
                        true);

            } else {
                bmp = BitmapFactory.decodeStream(in);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return bmp;
    }

    /**
     * Returns null for a malformed URL, an I/O failure, or data BitmapFactory cannot decode. Once
     * a connection is opened, it is disconnected in every case.
     */
    public static Bitmap downloadBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bmImg = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (myFileUrl == null) {
            return bmImg;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bmImg = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bmImg;
    }

    /**
     * Works like downloadBitmap but reads through an 8 KB buffer and asks for a keep-alive
     * connection. It also turns an OutOfMemoryError during decoding into a null result. URL and
     * I/O failures return null without logging.
     */
    public static Bitmap downloadImage(String iUrl) {
        Bitmap bit = null;
        HttpURLConnection conn = null;
        BufferedInputStream buf_stream = null;
        try {
            conn = (HttpURLConnection) new URL(iUrl).openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            buf_stream = new BufferedInputStream(conn.getInputStream(), 8192);
            bit = BitmapFactory.decodeStream(buf_stream);
            buf_stream.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (OutOfMemoryError er) {
            bit = null;
        } finally {
            if (buf_stream != null) {
                try {
                    buf_stream.close();
                } catch (IOException e1) {
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
        return bit;
    }

    /**
     * Whatever bit holds, returns the app's drawable named "exeption", looked up by name in the
     * caller's package. It also logs errorMessage and records it as the first error if none is
     * stored yet.
     */
    public static Bitmap changeNullBitmaptoExeptionBitmap(Bitmap bit,
                                                          Context context, String errorMessage) {
        int imageResource = context.getResources().getIdentifier("exeption", "drawable",
                context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                imageResource);
        keepFirstError(errorMessage);
        Log.d(TAG, errorMessage);
        return bitmap;
    }

    /**
     * path is relative to the external storage root, and mkdirs also creates any missing parent
     * folders. Returns false only when the folder is missing and cannot be created; an existing
     * folder gives true.
     */
    public static boolean createDirIfNotExists(String path) {
        boolean ret = true;

        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Ensures /Android/data/<package>/templates exists under the external storage root.
     */
    public static boolean createTemplateDirIfNotExists(Context context) {

        createDirIfNotExists(appDataDir1 + context.getPackageName() + appDataDir2);

        return true;
    }

    /**
     * Walks every NetworkInfo and returns true at the first WIFI or MOBILE entry that is
     * connected. Each entry checked before that, whatever its type or state, logs and offers the
     * message to keepFirstError. A missing ConnectivityManager or a null array gives false.
     */
    public static boolean hasInternetConnection(Context context) {
        boolean result = false;
        String errorMessage = "no internet connection found";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Log.d(TAG, "ConnectivityManager works incorrectly");
            keepFirstError(errorMessage);
        } else {
            NetworkInfo[] ni = cm.getAllNetworkInfo();
            if (ni != null) {
                for (NetworkInfo netInfo : ni) {
                    // Each inner if belongs to the unbraced outer if, so isConnected is asked only
                    // of entries whose type matches.
                    if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                        if (netInfo.isConnected()) {
                            result = true;
                            Log.d(TAG, "test: wifi conncetion found");
                            break;
                        }
                    if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                        if (netInfo.isConnected()) {
                            result = true;
                            Log.d(TAG, "test: mobile connection found");
                            break;
                        }
                    Log.d(TAG, "test: no connection found");
                    keepFirstError(errorMessage);
                }
            } else {
                keepFirstError(errorMessage);
                Log.d(TAG, "no networkInfo");
            }
        }
        return result;
    }

    /**
     * Stores currentError only while firstError is null, so the earliest message survives. The
     * result is true in every case.
     */
    private static boolean keepFirstError(String currentError) {
        if (firstError == null) {
            firstError = currentError;
        }
        return true;
    }

    /**
     * Inserts a MediaStore image row first, then writes the bitmap as JPEG at quality 100 into the
     * stream the resolver opens for that row. Returns the row's URI only if compress reported
     * success. Any exception while writing is printed and yields null.
     */
    public static Uri saveBitmapNow(Context context, Bitmap bm, int orientation) {
        boolean compress = false;
        // Time in seconds since the epoch, written to all three date columns.
        long date = Calendar.getInstance().getTime().getTime() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        values.put(MediaStore.Images.Media.DATE_ADDED, date);
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, date);
        // An orientation of 1 is stored as 90 degrees; every other value is stored as 0.
        values.put(MediaStore.Images.Media.ORIENTATION, orientation == 1 ? 90 : 0);
        Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream outStream = context.getContentResolver().openOutputStream(imageUri);
            compress = bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compress ? imageUri : null;
    }

    /**
     * Decodes the whole image at its original size. A missing source is logged and gives null, as
     * does data BitmapFactory cannot decode.
     */
    public static Bitmap getBitmap(Context context, Uri selectedImage) {
        Bitmap bmp = null;
        ContentResolver cr = context.getContentResolver();
        InputStream in = null;

        try {
            in = cr.openInputStream(selectedImage);
            bmp = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Reads input to its end into memory. The stream is left open for the caller to close.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and returns the count of bytes written;
     * neither stream is closed. For a 10000-byte source, read might return 4096, 4096 and 1808,
     * giving 10000.
     */
    public static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }

    /*
     * Function to find smallest rectangle without transparent
     *
     */

    public static Rect findMinRectWithoutTransparent(Bitmap image) {
        // A pixel counts as filled when its ARGB int is non-zero, so any set bit, even in an
        // otherwise transparent pixel, counts. Each edge is found by scanning whole columns or
        // rows inward from that side and stopping at the first one holding such a pixel. For a
        // 10x10 image filled only in columns 3 to 6 and rows 2 to 7, the scans give 3, 6, 2 and 7,
        // and the result is Rect(3, 2, 7, 8).
        int x1 = 0, x2 = 0, y1 = 0, y2 = 0, i, j;

        //find left
        for (i = 0; i < image.getWidth(); i++) {
            for (j = 0; j < image.getHeight(); j++) {
                if (image.getPixel(i, j) != 0) {
                    x1 = i;
                    break;
                }
            }
            // j stops short of the height only when the inner loop broke on a filled pixel, and
            // that ends the column scan.
            if (j < image.getHeight()) break;
        }

        //find right
        for (i = image.getWidth() - 1; i > 0; i--) {
            for (j = 0; j < image.getHeight(); j++) {
                if (image.getPixel(i, j) != 0) {
                    x2 = i;
                    break;
                }
            }
            // The right and bottom scans stop once a non-zero coordinate has been recorded.
            if (x2 != 0) break;
        }

        //find top
        for (i = 0; i < image.getHeight(); i++) {
            for (j = 0; j < image.getWidth(); j++) {
                if (image.getPixel(j, i) != 0) {
                    y1 = i;
                    break;
                }
            }
            if (j < image.getWidth()) break;
        }

        //find bottom
        for (i = image.getHeight() - 1; i > 0; i--) {
            for (j = 0; j < image.getWidth(); j++) {
                if (image.getPixel(j, i) != 0) {
                    y2 = i;
                    break;
                }
            }
            if (y2 != 0) break;
        }
        // right and bottom of a Rect lie just past the last opaque column and row
        x2++;
        y2++;
        // If no pixel is filled, all four values stay 0 and the result is Rect(0, 0, 1, 1).
        return new Rect(x1, y1, x2, y2);
    }

}
