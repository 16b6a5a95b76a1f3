/*
 * Shows a bottom popup offering camera or gallery as soon as it is constructed, and starts the
 * chosen app for a result on the given activity. The caller's onActivityResult tells the two apart
 * by request code. For the camera, the photo is in currentPhotoFile, which is set just before the
 * camera starts. For the gallery, getPath turns the returned Uri into a readable file path.
 */
package ren.ebang.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import ren.ebang.R;

/**
 * 弹出 拍照 / 相册 选择框。相册结果请求码 3021，拍照结果请求码 3023（照片存于 currentPhotoFile）。
 */
public class ObtainSystemImg implements View.OnClickListener {

	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_WITH_DATA = 3023;

	/** 拍照保存目录，未设置时使用应用的图片目录 */
	public File PHOTO_DIR;
	/** 最近一次拍照的输出文件 */
	public File currentPhotoFile;

	private final Activity activity;
	private final PopupWindow popupWindow;

	public ObtainSystemImg(Activity activity, View anchor) {
		this.activity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.ppw_popupwindows, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A background drawable is set along with outside touch, so touching outside the popup can
		// dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		// The root view fills the screen, so a tap on empty space reaches onClick with the root's
		// id. That id matches neither branch and only dismisses the popup, the same as the cancel
		// item.
		view.setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed before any choice is handled, whichever view was tapped.
		popupWindow.dismiss();
		int id = v.getId();
		try {
			if (id == R.id.item_popupwindows_camera) {
				takePhoto();
			} else if (id == R.id.item_popupwindows_Photo) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			}
		} catch (ActivityNotFoundException e) {
			// Covers devices with no app that handles the camera or gallery intent. The popup is
			// already dismissed at this point.
			Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
		}
	}

	private void takePhoto() {
		File dir = PHOTO_DIR;
		if (dir == null) {
			dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (dir == null) {
				dir = activity.getCacheDir();
			}
		}
		// Creates PHOTO_DIR when it was set to a directory that does not exist yet.
		dir.mkdirs();
		// Set before the camera starts, so the caller can read the photo when CAMERA_WITH_DATA
		// returns. A later takePhoto replaces it.
		currentPhotoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		// 相机直接写入该文件路径
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentPhotoFile));
		activity.startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	/** 所选图片的文件路径；无法直接得到路径时复制到缓存目录。失败返回 "" */
	public String getPath(Uri uri) {
		if (uri == null) {
			return "";
		}
		// A file Uri already carries a usable path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			// Asks the provider for the DATA column. That path is returned only if the file can
			// actually be read; otherwise the code falls through to the copy.
			Cursor cursor = activity.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						String path = cursor.getString(0);
						if (path != null && new File(path).canRead()) {
							return path;
						}
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
		}
		// Copy fallback: a content Uri without a readable path is streamed into the cache
		// directory under a timestamped name. The name always ends in .jpg, whatever the real
		// format.
		File copy = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return "";
			}
			OutputStream out = new FileOutputStream(copy);
			try {
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at the end of the stream. A read of 0 bytes also ends the loop.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return copy.getPath();
		} catch (Exception e) {
			// Any failure during the copy gives "".
			return "";
		}
	}
}
