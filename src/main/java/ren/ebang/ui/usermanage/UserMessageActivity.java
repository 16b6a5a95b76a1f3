/*
 * Shows and edits the signed-in user's profile: id, nickname, sex, age and avatar. onCreate first
 * fills the labels from the first row of the local user table, then, when online and signed in,
 * fetches the server record through httpRequest, whose update step overwrites the labels and sets
 * name and webName. Picking or shooting a photo runs through onActivityResult into the crop
 * screen, and the crop result becomes imgPath. The save button then sends a nickname update, an
 * avatar upload, or both, with saveAllowed guarding it until a reply arrives. The return icon and
 * the back key both finish with result code 1011 and a "refresh" extra taken from refreshCon.
 */
package ren.ebang.ui.usermanage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.db.MyDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.GetUploadFileVo;
import ren.ebang.model.user.UserInfoResponseVo;
import ren.ebang.model.user.UserVo;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.ui.common.timepicker.util.TextUtil;
import ren.ebang.util.AddPhotoActivity;
import ren.ebang.util.CropImageActivity;
import ren.ebang.util.MyUtil;
import ren.ebang.util.ObtainSystemImg;

/**
 * 描述：个人资料界面
 */
public class UserMessageActivity extends AbActivity implements OnClickListener {

	private ImageView returnImg;// 返回按钮
	private TextView title;// 标题
	private TextView moreText;// 保存按钮
	private InputMethodManager manager;
	private RoundImageView headImg;// 头像
	private LinearLayout headsculptureLayout, nicknameLayout;
	/**
	 * Signed-in user id read from the "config" preferences; an empty id blocks the server fetch in
	 * onCreate.
	 */
	private String myUserId;
	private List<UserVo> users;
	private MyDB myDB;
	private SharedPreferences sp;
	private TextView idText, nameText, sexText, userAge;
	private EditText editName;
	private Map<String, Object> params;
	/**
	 * Nickname from the last server fetch; after an avatar upload succeeds, the nickname label is
	 * compared with it to decide whether a nickname update must follow.
	 */
	private String webName;
	private UserInfoResponseVo userDetail;
	/**
	 * Same fetched nickname, used as the baseline that decides whether an edited nickname counts
	 * as a change; it stays null until the fetch reply arrives.
	 */
	private String name;

	private ObtainSystemImg obtainPhotoUtil;// 选择照片

	/**
	 * The first two codes are matched in onActivityResult; CAMERA_CROP_DATA is the code this
	 * activity itself uses to start the crop screen.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 相册得到的图片
	private static final int CAMERA_WITH_DATA = 3023;// 相机拍照得到的图片
	private static final int CAMERA_CROP_DATA = 3022;// 回调图片数据

	private String photoDir;// 图片所在目录
	private Bitmap cutImg;// 裁剪后的位图
	/**
	 * Path of the cropped avatar; a non-empty value means an upload is sent on save.
	 */
	private String imgPath = null;
	private String fileUrl = "https://api.service.example/api/user/uploadFile";
	private String reviseDatumUrl = "https://api.service.example/api/user/updateUser";
	private String getUserDetailUrl = "https://api.service.example/api/user/get";
	/**
	 * Static and shared by every httpRequest task: get writes the reply body, or null on any
	 * exception, and update reads it.
	 */
	static String returnStr;
	private GetUploadFileVo getUploadFileVo;
	private List<File> uploadFiles;
	private InputMethodManager inputMethodManager;
	/**
	 * Guards the save button against repeated taps. It is cleared on the first tap and set back to
	 * true when a nickname update (not the detail fetch) or the avatar upload returns, or at once
	 * when there is nothing to send.
	 */
	boolean saveAllowed = true;
	/**
	 * URL of the first file in the last successful upload reply.
	 */
	private String picture = null;// 图片地址
	/**
	 * Set after any reply to a non-detail request; it turns the "refresh" extra from "1" into "0"
	 * on exit.
	 */
	private boolean refreshCon = false;// 是否修改了用户数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message);
		EBangApplication.getInstance().addActivity(this);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		myUserId = sp.getString("userId", "");
		myDB = new MyDB(this);
		users = myDB.selectMy();
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		headsculptureLayout = (LinearLayout) findViewById(R.id.headsculpture);
		nicknameLayout = (LinearLayout) findViewById(R.id.nickname);
		headImg = (RoundImageView) findViewById(R.id.member_head);
		nameText = (TextView) findViewById(R.id.name_text);
		sexText = (TextView) findViewById(R.id.sex_text);
		idText = (TextView) findViewById(R.id.id_text);
		returnImg = (ImageView) findViewById(R.id.main_ico);
		moreText = (TextView) findViewById(R.id.num);
		userAge = (TextView) findViewById(R.id.user_age);
		editName = (EditText) findViewById(R.id.edit_name);
		// Local data fills the screen at once; the sex label stays unset for values other than M
		// or F.
		if (users != null && !users.isEmpty()) {
			idText.setText(users.get(0).getUserId()+"");
			nameText.setText(users.get(0).getNickname());
			userAge.setText(users.get(0).getAge()+"");
			if ("M".equalsIgnoreCase(users.get(0).getSex())) {
				sexText.setText("男");
			}
			if ("F".equalsIgnoreCase(users.get(0).getSex())) {
				sexText.setText("女");
			}
		}

		title = (TextView) findViewById(R.id.tv_title);
		title.setText("个人信息");
		moreText.setText("保存");

		uploadFiles = new ArrayList<File>();

		photoDir = AbFileUtil.getImageDownloadDir(this);

		returnImg.setOnClickListener(this);
		headsculptureLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		moreText.setOnClickListener(this);
		hideSoftKeyboard();

		nameText.setFocusable(false);
		// Tapping the label swaps it for the editor, seeds the editor with the fetched nickname
		// and opens the keyboard on it.
		nameText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nameText.setVisibility(View.GONE);
				editName.setVisibility(View.VISIBLE);
				editName.setText(name);
				editName.setFocusable(true);
				editName.setFocusableInTouchMode(true);
				editName.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) editName
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editName, 0);
			}
		});
		nameText.setOnKeyListener(new myOnKey());

		editName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String currentText = editName.getText().toString();
				// The save button shows only while the edited text differs from the fetched
				// nickname, so typing the old name back hides it again.
				if (!currentText.equals(name)) {
					moreText.setVisibility(View.VISIBLE);
				} else {
					moreText.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The detail fetch needs network, a sign-in flag of "1" and a stored user id; coordinates
		// are added as strings only when a location is known.
		if (MyUtil.testingNetwork(UserMessageActivity.this)
				&& EBangApplication.getInstance().cacheLand.getSignIn().equals(
						"1") && !TextUtils.isEmpty(myUserId)) {
			params = new HashMap<String, Object>();
			params.put("userIds", EBangApplication.getInstance().cacheLand
					.getUserId());
			if(EBangApplication.getLocation()!=null){
				params.put("x", EBangApplication.getLocation().getLongitude()+"");
				params.put("y", EBangApplication.getLocation().getLatitude()+"");
			}
			httpRequest(params, getUserDetailUrl);
		}
	}

	void hideSoftKeyboard() {
		// Both keyboard helpers skip hiding when the window already asks for a hidden keyboard or
		// nothing holds focus.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void hideKeyboard() {
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& this.getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void onClick(View v) {
		// Returns early when MyUtil.isFastClick reports true, so a quick second tap on any view is
		// ignored.
		if (MyUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {

		case R.id.main_ico:
			Intent intent = new Intent();
			// "0" tells the caller that data changed and "1" that it did not; the back key sends
			// the same result.
			if (refreshCon) {
				intent.putExtra("refresh", "0");
			} else {
				intent.putExtra("refresh", "1");
			}
			setResult(1011, intent);
			this.finish();
			break;
		case R.id.headsculpture:

			// The instance is kept in a field because onActivityResult later reads its getPath and
			// currentPhotoFile.
			obtainPhotoUtil = new ObtainSystemImg(this, headsculptureLayout);

			if (AbStrUtil.isEmpty(photoDir)) {
				AbToastUtil.showToast(this, "存储卡不存在");
				return;
			} else {
				obtainPhotoUtil.PHOTO_DIR = new File(photoDir);
			}
			break;

		case R.id.num:
			// Cleared here and restored by a reply; the nickname request's update and the upload's
			// update each set it back to true.
			if (saveAllowed) {
				saveAllowed = false;

				// A nickname is sent only while the editor is open and its text differs from the
				// fetched name.
				if (editName.getVisibility() == View.VISIBLE
						&& !editName.getText().toString().equals(name)) {
					Map<String, Object> nicknameParams = new HashMap<String, Object>();
					nicknameParams.put("nickname", editName.getText().toString());
					httpRequest(nicknameParams, reviseDatumUrl);
				} else if (TextUtil.isEmpty(imgPath)) {
					saveAllowed = true;
				}
				// Each save replaces the upload list with the single cropped file and sends type
				// 1.
				if (!TextUtil.isEmpty(imgPath)) {
					if (uploadFiles.size() > 0) {
						uploadFiles.clear();
					}
					Map<String, Object> uploadType = new HashMap<String, Object>();
					File imgFile = new File(imgPath);
					uploadFiles.add(imgFile);
					uploadType.put("type", 1);
					uploadFile(uploadFiles, uploadType, GetUploadFileVo.class);
				}
				// The progress dialog opens only when an image is pending or the nickname label
				// differs from the fetched name; both update steps remove it.
				if (TextUtil.isEmpty(imgPath)
						&& (TextUtil.isEmpty(name) || name.equals(nameText
								.getText().toString()))) {

				} else {
					AbDialogUtil.showProgressDialog(this, 0, "正在修改...");
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String currentFilePath;
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			Uri PhotoUri;
			try {
				PhotoUri = data.getData();
			} catch (Exception e) {
				break;
			}
			if (data.getData().toString().substring(0, 7)
					.equals("content")) {
				currentFilePath = obtainPhotoUtil.getPath(PhotoUri);
			} else {
				currentFilePath = data.getData().toString().substring(7);
			}
			// An empty path means the file could not be located, so no crop starts.
			if (!AbStrUtil.isEmpty(currentFilePath)) {
				Intent intent = new Intent(UserMessageActivity.this,
						CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath);
				startActivityForResult(intent, CAMERA_CROP_DATA);
			} else {
				AbToastUtil.showToast(UserMessageActivity.this, "未在存储卡中找到这个文件");
			}
			break;
		case CAMERA_WITH_DATA:
			// A camera closed without a photo leaves no file to crop.
			if (resultCode != RESULT_OK) {
				break;
			}
			AbLogUtil.d(AddPhotoActivity.class, "将要进行裁剪的图片的路径是 = "
					+ obtainPhotoUtil.currentPhotoFile.getPath());
			String Filepath = obtainPhotoUtil.currentPhotoFile.getPath();
			Intent cameraIntent = new Intent(UserMessageActivity.this,
					CropImageActivity.class);
			cameraIntent.putExtra("PATH", Filepath);
			startActivityForResult(cameraIntent, CAMERA_CROP_DATA);

			break;
		case CAMERA_CROP_DATA:
			String path;
			try {
				// A missing result Intent throws here and is caught, so the crop is treated as
				// cancelled and imgPath keeps its old value.
				path = data.getStringExtra("PATH");
			} catch (Exception e) {
				break;
			}
			imgPath = path;
			AbLogUtil.d(AddPhotoActivity.class, "裁剪后得到的图片的路径是 = "
					+ path);
			// The cropped file is shown right away and the save button is revealed; the upload
			// itself waits until save is tapped.
			cutImg = AbFileUtil
					.getBitmapFromSD(new File(path), 1, 116, 116);
			headImg.setImageBitmap(cutImg);
			moreText.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 描述：上传文件.
	 * 
	 * @param list
	 *            文件
	 * @param type
	 *            上传文件的类型
	 * @param clazz
	 *            the clazz
	 */
	private void uploadFile(final List<File> list,
			final Map<String, Object> type, final Class clazz) {

		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			public void get() {
				try {
					// Runs in the background; the reply is parsed into clazz and left in the field
					// for update to read.
					getUploadFileVo = (GetUploadFileVo) HttpUtil.SubmitFile(
							list, fileUrl, type, clazz,
							UserMessageActivity.this);
				} catch (Exception e) {
					// On failure only a toast is shown, and update finds no reply.
					getUploadFileVo = null;
					AbToastUtil
							.showToastInThread(UserMessageActivity.this, e.getMessage());
				}

			}

			public void update() {
				// Update runs after get, so the dialog and the save guard are released whether or
				// not the upload worked.
				AbDialogUtil.removeDialog(UserMessageActivity.this);
				saveAllowed = true;
				if (getUploadFileVo != null) {
					// Status "0" is success and "401" means not signed in; any other status only
					// shows the server message.
					if (getUploadFileVo.getStatus().equals("0")
							|| getUploadFileVo.getStatus().equals("401")) {// 成功或未登录
						if (getUploadFileVo.getStatus().equals("401")) {
							Toast.makeText(UserMessageActivity.this,
									getUploadFileVo.getMsg(), Toast.LENGTH_LONG)
									.show();

							MyUtil.dlgShow(UserMessageActivity.this);
						} else {
							picture = getUploadFileVo.getFileUrls().get(0)
									.getFileUrl();
							// When the nickname label still equals the fetched name, only the
							// avatar changed and the save ends here; otherwise the label's
							// nickname is sent through httpRequest as a second request.
							if (nameText.getText().toString().equals(webName)) {
								UserVo userVos = new UserVo();
								userVos.setHeadUrl(getUploadFileVo
										.getFileUrls().get(0).getFileUrl());
								List<UserVo> listUserVos = new ArrayList<UserVo>();
								listUserVos.add(userVos);
								moreText.setVisibility(View.INVISIBLE);
								Toast.makeText(UserMessageActivity.this,
										"修改头像成功", Toast.LENGTH_SHORT).show();
								EBangApplication.getInstance().setFinish(true);
							} else {
								Map<String, Object> nicknameParams = new HashMap<String, Object>();
								nicknameParams.put("nickname", nameText.getText()
										.toString());
								httpRequest(nicknameParams, reviseDatumUrl);
								EBangApplication.getInstance().setFinish(true);
							}
						}

					} else {
						AbToastUtil.showToast(UserMessageActivity.this, getUploadFileVo
								.getMsg());
					}
				}
			}

		});
		mAbTask.execute(item);
	}

	/**
	 * Scales a file to exactly w by h pixels. The first decode reads only the size; the second
	 * subsamples by the larger ratio, truncated to an int. For an 800x600 file and 100x100, the
	 * ratios are 8 and 6, so inSampleSize is 8 and the decode gives about 100x75 before the final
	 * scale to 100x100. For an image no larger than the target, both ratios stay 0 and
	 * BitmapFactory decodes at full size.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为ture只获取图片大小
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 返回为空
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		if (width > w || height > h) {
			// 缩放
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
				BitmapFactory.decodeFile(path, opts));
		return Bitmap.createScaledBitmap(weak.get(), w, h, true);
	}

	/**
	 * 描述：发送Http请求.
	 * 
	 * @param parameterList
	 *            封装请求参数的集合
	 * @param url
	 *            请求地址
	 */
	private void httpRequest(final Map<String, Object> parameterList,
			final String url) {

		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			public void get() {
				try {
					returnStr = HttpUtil.webRequest(parameterList, url,
							UserMessageActivity.this);
				} catch (Exception e) {
					returnStr = null;
				}
			}

			public void update() {
				AbDialogUtil.removeDialog(UserMessageActivity.this);
				if (returnStr != null) {

					// A reference comparison; it holds for the detail fetch because that call
					// passes this same field, and every other call goes to the else branch.
					if (url == getUserDetailUrl) {
						userDetail = JSON.parseObject(returnStr,
								UserInfoResponseVo.class);
						// The labels change only when MyUtil.getRequest accepts the reply and
						// exactly one user record comes back.
						if (MyUtil.getRequest(returnStr, UserMessageActivity.this)) {
							if (userDetail.getData().size() == 1) {
								// A user without a head image keeps the placeholder.
								if (userDetail.getData().get(0).getHeadImgUrl() != null) {
									MyUtil.loadBitmap(
											EBangApplication.getInstance()
													.getResourceAddress()
													+ userDetail.getData().get(0)
															.getHeadImgUrl()
															.getFileThumbUrl(),
											headImg, UserMessageActivity.this);
								}
								idText.setText(userDetail.getData().get(0)
										.getUserId().toString());
								nameText.setText(userDetail.getData().get(0)
										.getNickname());
								webName = userDetail.getData().get(0)
										.getNickname();
								name = userDetail.getData().get(0)
										.getNickname();
								// Unlike onCreate, any sex other than M shows the female label
								// here.
								if ("M".equalsIgnoreCase(userDetail.getData().get(0).getSex())) {
									sexText.setText("男");
								} else {
									sexText.setText("女");
								}
								userAge.setText(userDetail.getData().get(0)
										.getAge()
										+ "");
								List<UserVo> userList = new ArrayList<UserVo>();
								userList.add(userDetail.getData().get(0));
							}
						}
					} else {
						// Any reply to an update request marks the data as changed and releases
						// the save guard, even when MyUtil.getRequest then rejects it.
						refreshCon = true;
						saveAllowed = true;
						if (MyUtil.getRequest(returnStr, UserMessageActivity.this)) {
							List<UserVo> mUserVos = new ArrayList<UserVo>();
							Toast.makeText(UserMessageActivity.this, "修改成功",
									Toast.LENGTH_LONG).show();
							// The editor's text becomes the new label and the editor closes, so
							// the next tap on the label starts from the label view again.
							String nickname = editName.getText().toString();
							editName.setVisibility(View.GONE);
							nameText.setVisibility(View.VISIBLE);
							nameText.setText(nickname);
							moreText.setVisibility(View.GONE);
							EBangApplication.getInstance().setFinish(true);
						}
					}
				} else {
					// returnStr is null when the request threw, and that case is reported as a
					// server timeout.
					Toast.makeText(UserMessageActivity.this, "访问服务器超时",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mAbTask.execute(item);

	}

	/**
	 * 隐藏键盘
	 * 
	 * @param token 当前获得焦点控件的token
	 */
	private void HideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 点击空白区域，自动隐藏软键盘
	 * 
	 * @param ev 事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the start of a touch is checked; the event is always passed on to the normal
		// dispatch afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 是否应该隐藏键盘
	 * 
	 * @param v 获得焦点的控件
	 * @param ev 点击事件
	 * @return true 需要隐藏键盘
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		// Only a focused EditText can cause hiding. With an editor at left 20, top 100, width 200
		// and height 50, a touch at (50, 120) lies inside and keeps the keyboard, while (10, 300)
		// lies outside and hides it. The strict comparisons count a touch exactly on an edge as
		// outside.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public class myOnKey implements OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The key code is compared with the IME done action constant; returning false lets the
			// event continue to other handlers.
			if (keyCode == EditorInfo.IME_ACTION_DONE) {
				hideKeyboard();
			}
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean answer;
		// Only the first back press counts; held-key repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if (refreshCon) {
				intent.putExtra("refresh", "0");
			} else {
				intent.putExtra("refresh", "1");
			}
			setResult(1011, intent);
			this.finish();
			answer = true;
		} else {
			answer = super.onKeyDown(keyCode, event);
		}
		return answer;
	}
}
