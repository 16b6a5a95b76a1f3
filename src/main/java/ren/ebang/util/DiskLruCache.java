/*
 * Stores bitmaps on disk, one file per key, named by the MD5 of the key. Once the directory grows
 * past a byte limit, files are evicted by modification time. put writes through a temporary file
 * and then runs trim(). get touches the file's time, so recently read entries survive longer. Both
 * methods are synchronized on the instance.
 */
package ren.ebang.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片磁盘缓存：每个 key 一个文件，总大小超过上限时删除最久未用的文件
 */
public final class DiskLruCache {

	private final File dir;
	private final long maxBytes;

	private DiskLruCache(File dir, long maxBytes) {
		this.dir = dir;
		this.maxBytes = maxBytes;
	}

	/** 目录不可用时返回的缓存不存取任何内容 */
	public static DiskLruCache openCache(File dir, long maxBytes) {
		dir.mkdirs();
		return new DiskLruCache(dir, maxBytes);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		if (key == null || bitmap == null || !dir.isDirectory()) {
			return;
		}
		File file = fileFor(key);
		// Writing to a .tmp file first and then renaming it means the real name never points at a
		// half-written image.
		File tmp = new File(dir, file.getName() + ".tmp");
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				// PNG keeps transparency. Opaque bitmaps use JPEG at quality 90, and the quality
				// value has no effect for PNG.
				bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (Exception e) {
			tmp.delete();
		}
		trim();
	}

	public synchronized Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		File file = fileFor(key);
		if (!file.isFile()) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getPath());
	}

	private File fileFor(String key) {
		return new File(dir, MD5.md5Encryption(key));
	}

	private void trim() {
		// Every file in the directory counts toward the total, including any leftover .tmp files.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Files are deleted oldest first until the total is under the limit. E.g. with a limit of
		// 100 and files of 60, 50 and 30 bytes from oldest to newest, the total of 140 drops to 80
		// after one delete and the loop stops.
		for (int i = 0; i < files.length && total > maxBytes; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
