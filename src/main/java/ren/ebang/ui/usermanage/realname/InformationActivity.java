/*
 * Collects a name, an ID number and two cropped ID card photos, then submits them through a fixed
 * chain of background tasks. Photos come from the gallery or camera through onActivityResult and
 * pass through CropImageActivity. Each cropped file then lands in listFront or listOpposite
 * according to photoSlot, and checkImport() decides whether submit is allowed. On submit the front
 * file is uploaded first and its URL is stored in urlParams, then the back file is uploaded. Only
 * after both succeed is the auth request sent with cardId, name, frontImgUrl and backImgUrl, and
 * success opens UnderwayActivity with request code 1017.
 */
package ren.ebang.ui.usermanage.realname;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.AllResMsgVo;
import ren.ebang.model.task.GetUploadFileVo;
import ren.ebang.ui.usermanage.EntryActivity;
import ren.ebang.util.AddPhotoActivity;
import ren.ebang.util.CropImageActivity;
import ren.ebang.util.ObtainSystemImg;

public class InformationActivity extends AbActivity implements View.OnClickListener {
	private EditText name, status_num;
	private TextView tv_title, submit, text_pic_1, text_pic_2;
	private ImageView main_ico, pic_1, pic_2;
	/** 正反面文件 **/
	private List<File> listFront, listOpposite;
	/**
	 * Each list is cleared before its one file is added, so it never holds more than one file, and
	 * that file is what gets uploaded.
	 */
	private File front, opposite;
	private Bitmap mBitmap;
	/**
	 * Parameters of the auth request: submit puts cardId and name, and the two upload replies add
	 * frontImgUrl and backImgUrl, overwriting the same keys on a later submit.
	 */
	private Map<String, Object> urlParams;
	/**
	 * Written only by checkImport() and read by the submit click.
	 */
	private boolean canSubmit;
	private LinearLayout idCardLayout;
	/**
	 * Set in the background get() of an upload and read in update(); null means the upload threw.
	 */
	private GetUploadFileVo getUploadFileVo;
	// 实名认证接口的返回值
	private AllResMsgVo resMsg;
	// 上传文件参数
	private Map<String, Object> uploadParams;
	/** 上传文件接口 **/
	private String fileUrl = "https://api.service.example/api/user/uploadFile";
	/** 实名认证接口 **/
	private String authUrl = "https://api.service.example/api/user/auth";
	/** 获取系统照片工具类 **/
	private ObtainSystemImg obtainPhotoUtil;
	/** 从相册得到数据返回图片裁剪 **/
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/** 从相机得到数据返回图片裁剪 **/
	private static final int CAMERA_CROP_DATA = 3022;
	/** 从相机中得到原始图片 **/
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * 数据缓存目录
	 */
	private String photoDir;
	/**
	 * Path of the latest cropped image, copied into frontPic or oppositePic depending on
	 * photoSlot.
	 */
	private String imgPath = null;// 从这返回图片的地址
	private String frontPic;// 身份证正面图片地址
	private String oppositePic;// 身份证反面图片地址

	/**
	 * 1 for the front photo, 2 for the back; it stays 0 until a photo area is tapped, and any
	 * value other than 1 sends a cropped image to the back slot.
	 */
	private int photoSlot = 0;// 判断选择第一张图片还是第二张图片
	/**
	 * Tells the shared upload callback which stage just finished; reset to true on each submit and
	 * set false once the front URL is stored.
	 */
	private boolean uploadingFront = true;

	/**
	 * Binds the views, routes every clickable view to onClick, and gives the name and ID fields
	 * one text watcher each, so the submit state is rechecked on every edit.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBangApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_attestation_two);
		main_ico = (ImageView) findViewById(R.id.main_ico);
		pic_1 = (ImageView) findViewById(R.id.pic_1);
		pic_2 = (ImageView) findViewById(R.id.pic_2);
		tv_title = (TextView) findViewById(R.id.tv_title);
		submit = (TextView) findViewById(R.id.submit);
		name = (EditText) findViewById(R.id.name);
		status_num = (EditText) findViewById(R.id.status_num);
		text_pic_1 = (TextView) findViewById(R.id.text_pic_1);
		text_pic_2 = (TextView) findViewById(R.id.text_pic_2);
		idCardLayout = (LinearLayout) findViewById(R.id.idCardLayout);
		listFront = new ArrayList<File>();// 正面
		listOpposite = new ArrayList<File>();// 反面
		urlParams = new HashMap<String, Object>();
		tv_title.setText("实名认证");
		main_ico.setOnClickListener(this);
		text_pic_1.setOnClickListener(this);
		text_pic_2.setOnClickListener(this);
		pic_1.setOnClickListener(this);
		pic_2.setOnClickListener(this);
		submit.setOnClickListener(this);
		// 默认照片保存地址
		photoDir = AbFileUtil.getImageDownloadDir(this);
		uploadParams = new HashMap<String, Object>();
		// The same parameters, with type "4", are sent for both photo uploads.
		uploadParams.put("type", "4");
		name.addTextChangedListener(new checkImport());
		status_num.addTextChangedListener(new checkImport());
		// Submit starts gray because no input is present yet; only checkImport() turns it green.
		submit.setBackgroundResource(R.drawable.area_bg_gray);
	}

	/**
	 * Hides the soft keyboard before any click is handled, then dispatches on the view id; the
	 * hint text and the image of a photo area select the same slot.
	 */
	@Override
	public void onClick(View v) {
		// 收起输入框
		View view = InformationActivity.this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		switch (v.getId()) {
		case R.id.submit:
			// canSubmit is set only by checkImport(), once a name, an ID of at least 15
			// characters and both photos are present.
			if (canSubmit) {
				String nameString = name.getText().toString().trim();
				String idNum = status_num.getText().toString().trim();
				urlParams.put("cardId", idNum);
				urlParams.put("name", nameString);
				// Reset so the first upload reply is treated as the front image, even after an
				// earlier attempt failed halfway.
				uploadingFront = true;
				// Only the front upload starts here; the back upload and the auth request are
				// chained from the upload callback.
				imgUpLoad(listFront, uploadParams, fileUrl);
				// The dialog stays up across the whole chain and is removed on a failure branch or
				// when the auth reply arrives.
				AbDialogUtil.showProgressDialog(this, 0, "正在认证...");
			} else {
				Toast.makeText(InformationActivity.this, "信息不完整或信息输入有误", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.text_pic_1:
			popupWindow();
			// The slot is read only when the crop result returns, so setting it after opening the
			// picker is still in time.
			photoSlot = 1;
			break;
		case R.id.pic_1:
			popupWindow();
			photoSlot = 1;
			break;
		case R.id.text_pic_2:
			popupWindow();
			photoSlot = 2;
			break;
		case R.id.pic_2:
			popupWindow();
			photoSlot = 2;
			break;
		case R.id.main_ico:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * @category 调用系统图片选择
	 */
	public void popupWindow() {
		// Creates a new photo helper bound to idCardLayout on each tap; its PHOTO_DIR is set only
		// when a download directory exists, otherwise a toast reports that the storage card is
		// missing.
		obtainPhotoUtil = new ObtainSystemImg(InformationActivity.this, idCardLayout);
		if (AbStrUtil.isEmpty(photoDir)) {
			AbToastUtil.showToast(InformationActivity.this, "存储卡不存在");
		} else {
			obtainPhotoUtil.PHOTO_DIR = new File(photoDir);
		}
	}

	/**
	 * Gallery pick and camera shot each start CropImageActivity with request CAMERA_CROP_DATA, and
	 * the crop result fills a photo slot; request 1017 is the return from UnderwayActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA: {
			Uri uri = null;
			// 得到文件的地址，之后使用图片剪裁界面进行裁剪
			try {
				// A cancelled pick can deliver a null intent; the exception from getData() then
				// ends this case.
				uri = mIntent.getData();
			} catch (Exception e) {
				break;
			}
			String currentFilePath = "";
			// 得到现在图片的地址
			String prefix = mIntent.getData().toString().substring(0, 7);
			if (prefix.equals("content")) {
				currentFilePath = obtainPhotoUtil.getPath(uri);
			} else {
				currentFilePath = mIntent.getData().toString().substring(7);
			}
			// 得到的是文件的全名，那么进行图片剪裁
			if (!AbStrUtil.isEmpty(currentFilePath)) {
				Intent intent2 = new Intent(InformationActivity.this, CropImageActivity.class);
				intent2.putExtra("PATH", currentFilePath);
				startActivityForResult(intent2, CAMERA_CROP_DATA);
			} else {
				AbToastUtil.showToast(InformationActivity.this, "未在存储卡中找到这个文件");
			}
			break;
		}
		case CAMERA_WITH_DATA: {
			if (resultCode != RESULT_OK) {
				// 取消拍照，没有照片可裁剪
				break;
			}
			AbLogUtil.d(AddPhotoActivity.class, "将要进行裁剪的图片的路径是 = " + obtainPhotoUtil.currentPhotoFile.getPath());
			String currentFilePath2 = obtainPhotoUtil.currentPhotoFile.getPath();
			Intent intent2 = new Intent(InformationActivity.this, CropImageActivity.class);
			intent2.putExtra("PATH", currentFilePath2);
			startActivityForResult(intent2, CAMERA_CROP_DATA);
			break;
		}
		case CAMERA_CROP_DATA:
			// 取出裁剪后的图片
			String path = "";
			try {
				// A null intent throws here, and the case ends without changing either slot.
				path = mIntent.getStringExtra("PATH");
			} catch (Exception e) {
				break;
			}
			imgPath = path;
			AbLogUtil.d(AddPhotoActivity.class, "裁剪后得到的图片的路径是 = " + path);
			// The bitmap only feeds the preview ImageView; the file at imgPath is what goes into
			// the upload list.
			mBitmap = AbFileUtil.getBitmapFromSD(new File(path), 1, 116, 116);
			if (photoSlot == 1) {
				frontPic = imgPath;
				listFront.clear();
				front = new File(imgPath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] b = baos.toByteArray();
				double d = b.length / 1024;
				text_pic_1.setVisibility(View.GONE);
				listFront.add(front);
				pic_1.setImageBitmap(mBitmap);
			} else {
				oppositePic = imgPath;
				listOpposite.clear();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] b = baos.toByteArray();
				double d = b.length / 1024;
				opposite = new File(imgPath);
				text_pic_2.setVisibility(View.GONE);
				listOpposite.add(opposite);
				pic_2.setImageBitmap(mBitmap);
			}
			// Rechecks the inputs so submit can turn green as soon as the second photo arrives,
			// without another edit.
			checkImport();
			break;
		// Return from UnderwayActivity, started with this request code after a successful auth;
		// result code 1 is passed back whatever that screen returned.
		case 1017:
			setResult(1, new Intent());
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 向服务器上传图片
	 * 
	 * @param list
	 * @param params
	 * @param url
	 */
	private void imgUpLoad(final List<File> list, final Map<String, Object> params, final String url) {
		// Runs one upload in an AbTask: get() makes the network call and update() handles the
		// reply. Each submit calls this twice, first with listFront and then, from update(), with
		// listOpposite; uploadingFront decides which URL key the reply fills.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				try {
					getUploadFileVo = HttpUtil.SubmitFile(list, url, params, GetUploadFileVo.class, InformationActivity.this);
				} catch (Exception e) {
					getUploadFileVo = null;
					// The error is shown here, so update() only has to close the dialog.
					AbToastUtil.showToastInThread(InformationActivity.this, e.getMessage());
				}
			}

			@Override
			public void update() {
				if (getUploadFileVo == null) {
					// 上传失败，已提示过
					AbDialogUtil.removeDialog(InformationActivity.this);
					return;
				}
				if (getUploadFileVo.getStatus().equals("0")) {
					if (uploadingFront) {
						// Each upload sends a one-file list, so the first returned URL belongs to
						// that file.
						urlParams.put("frontImgUrl", getUploadFileVo.getFileUrls().get(0).getFileUrl());
						uploadingFront = false;
						// The back upload reuses the same params, so it also carries type "4".
						imgUpLoad(listOpposite, params, fileUrl);
					}else {
						urlParams.put("backImgUrl", getUploadFileVo.getFileUrls().get(0).getFileUrl());
						// The auth request is sent only after both URLs are stored.
						httpRequest(urlParams, authUrl);
					}
				}else if (getUploadFileVo.getStatus().equals("401")) {
					AbDialogUtil.removeDialog(InformationActivity.this);
					// The dialog is closed and EntryActivity is opened on top; this screen stays
					// in the back stack.
					startActivity(new Intent(InformationActivity.this, EntryActivity.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					AbDialogUtil.removeDialog(InformationActivity.this);
					AbToastUtil.showToast(InformationActivity.this, getUploadFileVo.getMsg());
				}
			}
		});
		mAbTask.execute(item);
	}

	/**
	 * Reply text of the auth request, written by get() and read by update(); null or empty is
	 * reported as a timeout.
	 */
	static String returnStr;

	/**
	 * 网络请求实名认证
	 * 
	 * @param parameterList
	 * @param url
	 */
	private void httpRequest(final Map<String, Object> parameterList, final String url) {
		// Sends the collected urlParams in the background and parses the reply text with fastjson
		// into AllResMsgVo in update().
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				try {
					returnStr = HttpUtil.webRequest(parameterList, url, InformationActivity.this);
				} catch (Exception e) {
					returnStr = null;
				}
			}

			@Override
			public void update() {
				// Closes the progress dialog shown at submit.
				AbDialogUtil.removeDialog(InformationActivity.this);
				if (!TextUtils.isEmpty(returnStr)) {
					resMsg = JSON.parseObject(returnStr, AllResMsgVo.class);
					if (null == resMsg) {
						// A null parse result ends here with no message; the dialog was already
						// closed above.
						return;
					}
					if (resMsg.getStatus().equals("0")) {
						Intent intent = new Intent(InformationActivity.this, UnderwayActivity.class);
						// Started for a result with 1017, so its return reaches the 1017 case of
						// onActivityResult, which finishes this screen.
						startActivityForResult(intent, 1017);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else if (resMsg.getStatus().equals("401")) {
						startActivity(new Intent(InformationActivity.this, EntryActivity.class));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					else {
						// 网络问题
						AbToastUtil.showToast(abApplication, resMsg.getMsg());
					}
				} else {
					Toast.makeText(InformationActivity.this, "访问服务器超时", Toast.LENGTH_LONG).show();
				}
			}
		});
		mAbTask.execute(item);
	}

	/**
	 * Updates the submit button colour and canSubmit from the current inputs. It needs a
	 * non-empty name, an ID longer than 14 characters and both photo paths. The return value is
	 * always uploadingFront, whatever the outcome.
	 */
	private boolean checkImport() {
		// For example, a name, a 15-character ID and both photo paths turn the button green; a
		// 14-character ID keeps it gray.
		String nameInput = name.getText().toString();
		String idInput = status_num.getText().toString();
		if (!TextUtils.isEmpty(nameInput)) {
			if (!TextUtils.isEmpty(idInput) && idInput.length() > 14) {
				if (!TextUtils.isEmpty(frontPic)) {
					if (!TextUtils.isEmpty(oppositePic)) {
						submit.setBackgroundResource(R.drawable.area_bg_green);
						canSubmit = true;
						return uploadingFront;
					} else {
						submit.setBackgroundResource(R.drawable.area_bg_gray);
						canSubmit = false;
						return uploadingFront;
					}
				} else {
					submit.setBackgroundResource(R.drawable.area_bg_gray);
					canSubmit = false;
					return uploadingFront;
				}
			} else {
				submit.setBackgroundResource(R.drawable.area_bg_gray);
				canSubmit = false;
				return uploadingFront;
			}
		}
		submit.setBackgroundResource(R.drawable.area_bg_gray);
		canSubmit = false;
		return uploadingFront;
	}

	/**
	 * Removes every character that is not a digit, x or X, then trims; "12 3a4X" becomes "1234X".
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// 只允许数字和x
		String regEx = "[^xX0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * Hides the keyboard for the given window token; a null token does nothing.
	 */
	private void HideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Watcher shared by the name and ID fields; its onTextChanged calls the outer checkImport()
	 * method, since this class declares no method of that name.
	 */
	public class checkImport implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkImport();
			// 限制身份证号只能输入数字和x
			String idText = status_num.getText().toString();
			// The filter always reads the ID field, even when the edit was in the name field.
			String filtered = stringFilter(idText);
			if (!idText.equals(filtered)) {
				// setText fires this watcher again; the second pass finds the text already
				// filtered and changes nothing, so it does not loop.
				status_num.setText(filtered);
				// 设置新的光标所在位置
				status_num.setSelection(filtered.length());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * On each finger-down, hides the keyboard when the focused view is an EditText and the touch
	 * falls outside it; the event always goes on to super, so the views still receive it.
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			final View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the focused field's bounds in window coordinates using strict
	 * inequalities, so a touch exactly on an edge counts as outside; returns false when nothing is
	 * focused or the focus is not an EditText.
	 */
	private boolean isHideInput(final View v, final MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			final int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			final int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
				// 焦点在EditText上面
				return false;
			} else {
				// 点击了非EditText
				return true;
			}
		}
		return false;
	}
}
