// Stand-in for the andbase framework's AbFileUtil: the app's image directory on external storage and scaled bitmap loads.
package com.ab.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class AbFileUtil {

	/** Path of an existing image directory on external storage, or null when there is no external storage. */
	public static String getImageDownloadDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) return null;
		return dir.getAbsolutePath();
	}

	/** The image in {@code file} scaled to width x height ({@code type} is only ever 1, scale); null if it can't be read. */
	public static Bitmap getBitmapFromSD(File file, int type, int width, int height) {
		if (file == null || !file.isFile()) return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		int sample = 1;
		while (o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) sample *= 2;
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		Bitmap b = BitmapFactory.decodeFile(file.getPath(), o);
		if (b == null || width <= 0 || height <= 0) return b;
		return b.getWidth() == width && b.getHeight() == height ? b : Bitmap.createScaledBitmap(b, width, height, true);
	}
}
