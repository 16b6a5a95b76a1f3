/*
 * Lets the user rotate the picture named by the "PATH" extra in 90-degree steps, then writes it as
 * a JPEG to app storage and returns that file's path. onCreate decodes the image into the shared
 * bitmap field. Each rotation replaces that field with a rotated copy. save() crops from whatever
 * the field holds at that moment, so every rotation made before confirming is kept in the result.
 */
package ren.ebang.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import ren.ebang.R;

/**
 * 图片裁剪：可左右旋转，确定后保存为新文件并以 RESULT_OK 带回 "PATH"。
 * 默认取中间的正方形；"type" 为 "list" 时保留整张图片。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private static final int MAX_SIDE = 1024;
	private ImageView cropImage;
	private Bitmap bitmap;
	private boolean keepWhole;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		cropImage = (ImageView) findViewById(R.id.crop_image);
		keepWhole = "list".equals(getIntent().getStringExtra("type"));
		bitmap = decode(getIntent().getStringExtra("PATH"));
		// A missing extra and an unreadable file both end here. In either case the button
		// listeners are never attached, so bitmap is never null once onClick can run.
		if (bitmap == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropImage.setImageBitmap(bitmap);
		findViewById(R.id.rotateLeft).setOnClickListener(this);
		findViewById(R.id.rotateRight).setOnClickListener(this);
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
	}

	private static Bitmap decode(String path) {
		return path == null ? null : BimpUtil.decodeSampled(path, MAX_SIDE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rotateLeft || id == R.id.rotateRight) {
			Matrix m = new Matrix();
			// A negative angle turns counter-clockwise. Either direction swaps width and height,
			// e.g. an 800x600 bitmap becomes 600x800.
			m.postRotate(id == R.id.rotateLeft ? -90 : 90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			cropImage.setImageBitmap(bitmap);
		} else if (id == R.id.okBtn) {
			save();
		} else if (id == R.id.cancelBtn) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void save() {
		Bitmap result = bitmap;
		if (!keepWhole) {
			// The centre square uses the shorter side. E.g. 600x800 gives side 600 and offsets (0,
			// 100), which cuts 100 rows from the top and 100 from the bottom.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			result = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
		}
		// Falls back to the internal cache directory when external app storage is unavailable, so
		// a successful save always has a directory to write to.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getCacheDir();
		}
		// The timestamp in the name keeps each save in its own file, so an earlier result file is
		// not overwritten.
		File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				result.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// On a write failure the activity stays open, so the user can try again or cancel.
			Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("PATH", file.getPath());
		setResult(RESULT_OK, data);
		finish();
	}
}
