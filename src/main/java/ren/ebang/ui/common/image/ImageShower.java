/*
 * Full-screen activity that loads one picture with Universal Image Loader from the app's resource
 * address joined with the relative path in the "url" extra. A progress bar shows until the load
 * completes or fails, and a tap on the picture or on the surrounding layout closes the activity.
 */
package ren.ebang.ui.common.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;

/**
 * 全屏显示大图（extra "url" 为相对地址），点击关闭
 */
public class ImageShower extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_imageshower);
		ImageView image = (ImageView) findViewById(R.id.image);
		final ProgressBar loading = (ProgressBar) findViewById(R.id.loading);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		image.setOnClickListener(close);
		findViewById(R.id.root_layout).setOnClickListener(close);
		String url = EBangApplication.getInstance().getResourceAddress() + getIntent().getStringExtra("url");
		ImageLoader.getInstance().displayImage(url, image, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The spinner is hidden on failure too, leaving an empty view instead of an
				// endless spinner.
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loading.setVisibility(View.GONE);
			}
		});
	}
}
