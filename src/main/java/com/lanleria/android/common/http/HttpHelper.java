/*
 * Reads an input stream to its end, either as text broken into lines or as raw bytes, and closes
 * the stream in every case. If reading fails, both static methods log the error and return null,
 * not part of the data. A failure while closing is only logged. The two methods share no state.
 */
package com.lanleria.android.common.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.util.ByteArrayBuffer;

public class HttpHelper
{
    private static final String TAG = HttpHelper.class.getName();


    public static String convertStreamToString(InputStream is)
    {
        // InputStreamReader is built without a charset, so bytes are decoded with the platform
        // default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                // readLine strips line terminators, so each line gets "\n" added back; "a\r\nb"
                // comes out as "a\nb\n", and an empty stream gives "".
                sb.append(line + "\n");
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, e.getMessage());
            // a stream that broke off gives no result
            return null;
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                Log.e(TAG, e.getMessage());
            }
        }
        return sb.toString();
    }

    public static byte[] convertStreamToByteArray(InputStream inputStream)
    {
        // 5000 is only the starting capacity; the buffer grows as chunks are appended.
        ByteArrayBuffer baf = new ByteArrayBuffer(5000);
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        int current = 0;
        byte[] buf = new byte[5000];
        try
        {
            while ((current = bis.read(buf)) != -1)
            {
                // Only the count actually read is appended, so a short final chunk, such as 120 of
                // 5000 bytes, adds no padding.
                baf.append(buf, 0, current);
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, e.getMessage());
            // a stream that broke off gives no result
            return null;
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return baf.toByteArray();
    }

}
