/*
 * Reads raw asset files through a shared AssetManager and drops each file's first 12 bytes. The
 * rest is either decoded into an RGB_565 Bitmap or written to a private file and reopened as a
 * FileInputStream, so callers such as MelodyPlayer can pass its descriptor to MediaPlayer. init
 * must run first, because the AssetManager and decode options live in static fields that are null
 * until then. LockActivity.onCreate calls init.
 */
package app.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Loads assets that are stored behind a 12-byte header.
 */
public abstract class AssetLoader {

	/**
	 * Static state shared by every call, set once by init from the given Context.
	 */
	private static AssetManager assetManager;
	private static BitmapFactory.Options decodeOptions;
	private static Context appContext;

	// Returns the asset's bytes without its 12-byte header
	private static byte[] readAsset(String assetId) {
		try {
			byte[] result;
			InputStream assetStream = assetManager.open(assetId);
			// The size comes from available() minus the header. An asset shorter than 12 bytes
			// gives a negative size, which throws, is logged, and makes the method return null.
			result = new byte[assetStream.available() - 12];
			byte[] skip = new byte[12];
			assetStream.read(skip);
			assetStream.read(result);
			assetStream.close();
			return result;
		} catch(Exception e) {
			ActivityHelper.logError(e);
			return null;
		}
	}

	public static FileInputStream openAssetStream(Context c, String assetId) {
		FileInputStream fileInputStream = null;
		try {
			// Every call writes to the same private file name, replacing what the previous call
			// wrote there.
			String Output = "temp";

			FileOutputStream fout = c.openFileOutput (Output,Context.MODE_PRIVATE);

			fout.write(readAsset(assetId));
			fout.close();

			fileInputStream = c.openFileInput(Output);
		}
		catch(Exception e) {
			Log.d("AssetLoader",e.toString());
			e.printStackTrace();
		}
		return fileInputStream; 
	}

	public static void init(Context context) {
		appContext = context;
		decodeOptions = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and keeps no alpha channel.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		assetManager = appContext.getAssets();
	}

	public static Bitmap loadBitmap(String assetId) {
		Bitmap b = null;
		try {
			byte bytes[] = readAsset(assetId);
			InputStream is = new ByteArrayInputStream(bytes);
			b = BitmapFactory.decodeStream(is, null, decodeOptions);
			is.close();
		} catch(Exception e) {
			ActivityHelper.logError(e);
			// On any exception the caller still gets a bitmap: a blank 15 by 15 one in place of
			// the asset.
			b = Bitmap.createBitmap(15, 15, Bitmap.Config.RGB_565);
		}
		return b;
	}

	public static Bitmap loadScaledBitmap(String assetId, int width, int height) {
		Bitmap b = loadBitmap(assetId);

		// Scales only when the size differs. The unscaled bitmap is then recycled, so only the
		// returned bitmap may be used.
		if(b.getWidth() != width || b.getHeight() != height) {
			Bitmap newBmp = Bitmap.createScaledBitmap(b, width, height, true);
			b.recycle();
			b = newBmp;
		}

		return b;
	}
}
