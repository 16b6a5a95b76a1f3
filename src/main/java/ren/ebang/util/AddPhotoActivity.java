/*
 * Lets the user take or pick a photo, crop it, and show the result in the image view. Tapping the
 * image builds an ObtainSystemImg helper over uploadLayout and points it at the image directory.
 * Camera and gallery results come back to onActivityResult, which passes the chosen file path to
 * CropImageActivity in the "PATH" extra. The crop result's own "PATH" is then loaded and shown. A
 * tap must create obtainPhotoUtil before any camera or gallery result arrives, because both of
 * those branches read it.
 */
package ren.ebang.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.activity.AbActivity;
import com.ab.util.AbFileUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;

import java.io.File;
import java.util.ArrayList;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;

public class AddPhotoActivity extends AbActivity implements View.OnClickListener {
	private LinearLayout uploadBtn;
	private ImageView imgView;
	/*
	 * 选择图片参数
	 */
	private LinearLayout uploadLayout;

	/**
	 * These request codes tell onActivityResult which step a result belongs to. Camera and gallery
	 * sources both go on to the crop step under CAMERA_CROP_DATA.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;

	private static final int CAMERA_CROP_DATA = 3022; // 拍照图片裁剪后返回的数据标识
	private static final int CAMERA_WITH_DATA = 3023; // 拍照获取图片

	/** 照片保存路径集合 */
	private ArrayList<String> photoPathList = null;

	/** 照片保存路径 */
	private String photoDir;
	/** 获取系统图片工具类 */
	private ObtainSystemImg obtainPhotoUtil;
	/** 裁剪后的图片 */
	private Bitmap cutImg;
	/** 图片路径 */
	private String imgPath;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_add_photo);
		EBangApplication.getInstance().addActivity(this);
		// title
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("上传头像");
		mAbTitleBar.setLogo(R.drawable.btn_back);
		mAbTitleBar.setTitleBarBackground(R.color.main_head_bg);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		/** 初始化视图 */
		uploadLayout = (LinearLayout) findViewById(R.id.uploadLayout);

		// 添加图片
		photoPathList = new ArrayList<String>();
		photoPathList.add(String.valueOf(R.drawable.icon_cam_photo));

		uploadBtn = (LinearLayout) findViewById(R.id.addBtn);
		imgView = (ImageView) findViewById(R.id.img);
		imgView.setImageResource(R.drawable.icon_cam_photo);

		/** 获取照片的保存路径 */
		photoDir = AbFileUtil.getImageDownloadDir(this);

		uploadBtn.setOnClickListener(this);// 点击上传按钮
		imgView.setOnClickListener(this);
	}

	/**
	 * 重载回调函数方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent)
	{
		// Cancelled or failed results end here, so mIntent is only read when the result is
		// RESULT_OK.
		if (resultCode != RESULT_OK)
		{
			return;
		}

		switch (requestCode)
		{
		// 处理照相获取的照片
		case CAMERA_WITH_DATA:
		{
			/** 拿到图片的路径 */
			AbLogUtil.d(AddPhotoActivity.class, "将要进行裁剪的图片的路径是 = " + obtainPhotoUtil.currentPhotoFile.getPath());
			// The camera branch takes the file path from the helper's currentPhotoFile, not from
			// mIntent.
			String currentFilePath = obtainPhotoUtil.currentPhotoFile.getPath();
			Intent cropIntent = new Intent(this, CropImageActivity.class);
			cropIntent.putExtra("PATH", currentFilePath);
			startActivityForResult(cropIntent, CAMERA_CROP_DATA);
			break;
		}
		// 处理选择系统照片
		case PHOTO_PICKED_WITH_DATA:
		{
			Uri mUri = mIntent.getData();
			String currentFilePath = obtainPhotoUtil.getPath(mUri);
			// An empty path means the URI could not be resolved to a file. In that case a toast is
			// shown and no crop starts.
			if (!AbStrUtil.isEmpty(currentFilePath))
			{
				Intent cropIntent = new Intent(this, CropImageActivity.class);
				cropIntent.putExtra("PATH", currentFilePath);
				startActivityForResult(cropIntent, CAMERA_CROP_DATA);
			}
			else
			{
				AbToastUtil.showToast(this,"未在存储卡中找到这个文件");
			}

			break;
		}
		// 裁剪完成后，取回裁剪后的图片路径并显示图片
		case CAMERA_CROP_DATA:
		{
			// The crop activity returns its output file in the same "PATH" extra. The path is kept
			// in imgPath, and the file is decoded at 116 by 116 for the preview.
			String path = mIntent.getStringExtra("PATH");
			imgPath = path;
			AbLogUtil.d(AddPhotoActivity.class, "裁剪后得到的图片的路径是 = " + path);
			cutImg = AbFileUtil.getBitmapFromSD(new File(path), 1, 116, 116);
			imgView.setImageBitmap(cutImg);
			break;
		}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.img:
				// A new helper is made on every tap. PHOTO_DIR is set only when a storage
				// directory was found; otherwise a toast reports that the card is missing.
				obtainPhotoUtil = new ObtainSystemImg(this, uploadLayout);
				if (!AbStrUtil.isEmpty(photoDir))
				{
					obtainPhotoUtil.PHOTO_DIR = new File(photoDir);
				}
				else
				{
					AbToastUtil.showToast(this,"存储卡不存在");
				}
		}
	}
}
