/*
 * Static helper that must be given a context through init before use. It reads asset files by
 * name, drops the 12-byte header and either decodes the rest as an RGB_565 bitmap or copies it
 * into the app-private file "temp" so MediaPlayer can open it through a file descriptor. Errors
 * are reported to GoogleServiceManager or the log, and the caller gets a fallback value instead of
 * an exception.
 */
package com.jallania.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetLoader {
	private static final String tag = "AssetLoader";
	
	private static Context context;
	private static BitmapFactory.Options options;
	private static AssetManager assetManager;
	
	public static void init(Context context) { 
		AssetLoader.context = context;
		
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		assetManager = AssetLoader.context.getAssets(); 
	}

	public static Bitmap loadBitmap(String fileName, int newWidth, int newHeight) { 	
		Bitmap bitmap = loadBitmap(fileName);
		// A bitmap already at the requested size is returned as is; otherwise a filtered scaled
		// copy is returned and the original is recycled.
		if(bitmap.getWidth()==newWidth && bitmap.getHeight()==newHeight)
			return bitmap;
		
		Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		bitmap.recycle();
		return bitmapOut;
	}
	
	public static Bitmap loadBitmap(String fileName) { 	
		try {
			ByteArrayInputStream byteArray = new ByteArrayInputStream(getByte(fileName));
			Bitmap bitmap = BitmapFactory.decodeStream(byteArray, null, options);
			byteArray.close();
			return bitmap;
		} catch (Exception e) {
			GoogleServiceManager.sendExcption(e);
		}

		// A blank 15×15 bitmap is returned on any failure, including a null byte array from
		// getByte.
		return Bitmap.createBitmap(15, 15, Bitmap.Config.RGB_565);
	}

	// assets carry a 12-byte header that is skipped
	private static byte[]getByte(String fileName){
		try {
			InputStream stream = assetManager.open(fileName);
			// The buffer size is the stream's available() count minus the header, so a stream
			// reporting under 12 bytes throws here and null is returned.
			byte[] result = new byte[stream.available()-12];

			stream.read(new byte[12]);
			stream.read(result);
			stream.close();

			return result;
		} catch (Exception e) {
			GoogleServiceManager.sendExcption(e);
		}

		return null;
	}

	public static FileInputStream getFileInputStream(Context context, String path){
		FileInputStream inputStream = null;

		try {
			// Every call overwrites the same "temp" file. If getByte returned null, the write
			// throws and the method returns null.
			FileOutputStream outputStream = context.openFileOutput("temp", Context.MODE_PRIVATE);
			outputStream.write(getByte(path));
			outputStream.close();

			inputStream= context.openFileInput( "temp");
		}
		catch(Exception e) {
			Log.d(tag, e.toString());
			e.printStackTrace();
		}

		return inputStream;
	}
}
