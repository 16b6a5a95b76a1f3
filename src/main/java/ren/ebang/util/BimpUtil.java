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
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("cannot decode " + path);
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > 1000) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}
}
