/*
 * Static holder for pictures picked while publishing a task, plus helpers that decode an image
 * file at a reduced size.
 */
package ren.ebang.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布任务时已选图片的共享状态
 */
public final class BimpUtil {

	/** 已加载到 bmp 的图片数 */
	public static int max = 0;
	/** 已选图片的缩略图 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** 已选图片的路径 */
	public static List<String> drr = new ArrayList<String>();

	private BimpUtil() {
	}

	/** 按长边不超过 1000 像素缩小解码 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		Bitmap bitmap = decodeSampled(path, 1000);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}

	/** 按长边不超过 maxSide 像素（2 的幂缩小）解码；不能解码时返回 null */
	public static Bitmap decodeSampled(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Bounds-only decoding gives the full size, and sample doubles until the longer side fits:
		// 4000x3000 with maxSide 1000 ends at 4, decoding about 1000x750. An unreadable file
		// leaves both sizes at -1, so the loop is skipped and the final decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
