/*
 * Collects the nickname, sex, birthday and optional head photo of a new user, and passes them to
 * RegisterActivity once nickname, sex and birthday are all set. Click handlers, the nickname
 * TextWatcher and onActivityResult each update the shared fields tabSex, birthdayStr and imgPath,
 * then call checkCanContinue, which sets submitCon and recolours the continue button. A photo from
 * the gallery or the camera is sent to CropImageActivity, and only the cropped file's path is kept
 * for registration. Touches outside a focused EditText hide the soft keyboard.
 */
package ren.ebang.ui.usermanage;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.ui.common.newtime.JudgeDate;
import ren.ebang.ui.common.newtime.ScreenInfo;
import ren.ebang.ui.common.newtime.WheelMain;
import ren.ebang.ui.common.view.wheel.WheelView;
import ren.ebang.util.AddPhotoActivity;
import ren.ebang.util.CropImageActivity;
import ren.ebang.util.ObtainSystemImg;

/**
 * @Description:注册第二步
 */
public class RetrievePasswordActivity extends AbActivity{
	/**
	 * Request codes that onActivityResult switches on; the gallery and camera results both lead to
	 * a crop request, whose result carries the final file path.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;//相册获取   
	private static final int CAMERA_CROP_DATA = 3022;      //相册内部裁剪
	private static final int CAMERA_WITH_DATA = 3023;      //照相

	/**
	 * -1 until a row is tapped, then 0 for the man row and 1 for the woman row; checkSexChosen
	 * treats any value of 0 or more as chosen.
	 */
	private int tabSex = -1; //定义一个性别
	private EditText nicknameEdit;
	private ImageView returnImg;   //返回
	private RoundImageView memberHeadView;   //会员头像
	private LinearLayout manLayout;
	private LinearLayout womanLayout;
	private LinearLayout idCardLayout;
	private TextView continueBtn,titleText,moreText,birthdayText;
	
	/**
	 * Empty when no image directory is available; tapping the head view then shows a toast instead
	 * of preparing the photo helper.
	 */
	private String photoDir; //照片存储路径
	/**
	 * Created on each tap of the head view; the gallery and camera result branches both read it,
	 * so they rely on that tap having happened first.
	 */
	private ObtainSystemImg obtainPhotoUtil; //获取相册和相机的图片
	WheelMain wheelMain;					//选择时间控件
	/**
	 * Stays null until a crop result arrives; only then is filePath added to the registration
	 * intent.
	 */
	private String imgPath = null;			//裁剪后的图片路径
	/**
	 * Sent as the birthday extra; submission is gated on this value, not on the displayed birthday
	 * text.
	 */
	private String birthdayStr = null;		//生日传递的数值
	
	String[] dayArrayString = null;
	String[] yearArrayString = null;
	String[] monthArrayString = null;
	WheelView dayWheel = null;
	WheelView monthWV = null;
	WheelView yearWV = null;
	
	private int yearStart ;
	int yearInt;
	int monthInt;
	private int yearEnd;
    
	/**
	 * Starts at the latest allowed year so the first picker opening shows it; reset to 0 after
	 * that first use.
	 */
	private int nowYear;
	String nowTime = null;
	
	/**
	 * Set only by checkCanContinue and checkSexChosen; the continue button opens the confirm
	 * dialog only while it is true.
	 */
	private boolean submitCon = false;
	private Bitmap cutPicture;
	
	@SuppressLint("SimpleDateFormat")
	DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日"); 
	
    	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_two);
		//绑定Activity，事件活动监听视图，当切换时结束当前activity
		EBangApplication.getInstance().addActivity(this);//绑定Activity
		
		manLayout = (LinearLayout) findViewById(R.id.man);
		womanLayout = (LinearLayout) findViewById(R.id.woman);
		titleText = (TextView) findViewById(R.id.tv_title);   //标题
		
		nicknameEdit = (EditText) findViewById(R.id.nickname);
		continueBtn = (TextView) findViewById(R.id.continue_button);
		returnImg = (ImageView) findViewById(R.id.main_ico);
		
		memberHeadView = (RoundImageView) findViewById(R.id.member_head);
		idCardLayout = (LinearLayout) findViewById(R.id.member_center_main);
		
		moreText = (TextView) findViewById(R.id.num);
		birthdayText = (TextView) findViewById(R.id.birthday);
		
		//设置默认的显示文字
		moreText.setText("1/2");
		moreText.setVisibility(View.VISIBLE);
		titleText.setText("注册新用户");
		
		//设置点击监听
		manLayout.setOnClickListener(new myOnClick());
		returnImg.setOnClickListener(new myOnClick());
		womanLayout.setOnClickListener(new myOnClick());
		continueBtn.setOnClickListener(new myOnClick());
		memberHeadView.setOnClickListener(new myOnClick());
		birthdayText.setOnClickListener(new myOnClick());
		
		//定义出出生的年份范围
		Calendar calendar = Calendar.getInstance(); 
		//至少5岁，最多70岁
		yearStart = calendar.get(Calendar.YEAR) -70 ;
		yearEnd = calendar.get(Calendar.YEAR) - 5;
		nowYear =  calendar.get(Calendar.YEAR) -5;
		
		//照片存储路径
		photoDir = AbFileUtil.getImageDownloadDir(this);
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		nowTime = df.format(new Date());
		
		//昵称绑定监听
		nicknameEdit.addTextChangedListener(new myChange());
	}
    	/*
    	 * 处理返回结果
    	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1008 from any child is passed back to this activity's caller with an empty
		// intent and this screen finishes; the switch below still runs for the same call.
		if(resultCode == 1008){
			this.setResult(1008, new Intent());
			this.finish();
		}
		switch (requestCode) {
		// Expects the display text in showDay and the value to submit in nowDay; a null intent
		// leaves both unchanged.
		case 1011:  //重新设置生日
			if(data!=null){
				birthdayText.setText(data.getStringExtra("showDay"));
				birthdayStr = data.getStringExtra("nowDay");
			}
			checkCanContinue();
			break;
		case PHOTO_PICKED_WITH_DATA:
			// 从图库中选择图片，交给裁剪页面
			Uri uri = null;
			// A null data intent throws here and the branch ends without starting a crop.
			try {
		        uri = data.getData();
		    } catch (Exception e) {
		        break;
		    }
			String currentFilePath;
			if(data.getData().toString().substring(0, 7).equals("content"))
			{
				currentFilePath = obtainPhotoUtil.getPath(uri);
			}
			else{
				currentFilePath = data.getData().toString().substring(7);
			}
			if(!AbStrUtil.isEmpty(currentFilePath)){
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath);
				startActivityForResult(intent, CAMERA_CROP_DATA);
		   }else{
			   AbToastUtil.showToast(this, "未在存储卡中找到这个文件");
		   }
	      checkCanContinue();
	      break;
		case CAMERA_CROP_DATA:  //修改图片的话
			String path;
			// A null data intent throws here and leaves the previous head image and imgPath in
			// place.
			try {
				path = data.getStringExtra("PATH");
				
			} catch (Exception e) {
				break;
			}
			imgPath = path;
			AbLogUtil.d(AddPhotoActivity.class, "裁剪后得到的图片的路径是 = " + path);
			// Loads the cropped file from storage into the round head view; only imgPath, not this
			// bitmap, is sent on to registration.
			cutPicture = AbFileUtil.getBitmapFromSD(new File(path), 1, 116, 116);
			memberHeadView.setImageBitmap(cutPicture);
			checkCanContinue();
			break;
		case CAMERA_WITH_DATA:  //照相获取图片
			// 照相获取图片
			// A camera closed without a photo leaves no file to crop.
			if (resultCode != RESULT_OK) {
				break;
			}
			AbLogUtil.d(AddPhotoActivity.class, "将要进行裁剪的图片的路径是 = " + obtainPhotoUtil.currentPhotoFile.getPath());
			// The captured photo is found through the helper's currentPhotoFile and handed to the
			// crop screen in the same way as a gallery pick.
			String cameraFilePath = obtainPhotoUtil.currentPhotoFile.getPath();
			Intent cameraIntent = new Intent(this, CropImageActivity.class);
			cameraIntent.putExtra("PATH", cameraFilePath);
			startActivityForResult(cameraIntent, CAMERA_CROP_DATA);
			checkCanContinue();
			break;
		default:
			break;
		}


	}
	/**
	 * 判断是否可以提交，出生日期、昵称和性别都存在方可提交
	 */
	private void checkCanContinue() {
		// Checks birthday, then nickname, then sex; the first one missing sets submitCon false and
		// the 0xffe0e0e0 background. For example, a chosen birthday and sex with an empty nickname
		// still disables the button.
		String birthday = birthdayStr;
		String name = nicknameEdit.getText().toString();
		// 判断日期是不是空值 
		if(TextUtils.isEmpty(birthday)) { 
			//出生日期为空
			submitCon = false;
			continueBtn.setBackgroundColor(0xffe0e0e0);
		}else {
	        // 日期不是空值，再判断用户名是不是空值 
	        if (TextUtils.isEmpty(name)) { 
	        	submitCon = false;
	        	continueBtn.setBackgroundColor(0xffe0e0e0);
	        }
	        else{
	        	checkSexChosen();
	        }
        }   
	}
	/**
	 * 判断是否已选择性别
	 */
	private void checkSexChosen() { 
        // Reached only after birthday and nickname are non-empty, so true here means all three
        // requirements hold.
        if (tabSex>=0) { 
              submitCon = true;
              continueBtn.setBackgroundColor(0xff30bf78);	//变色
        }else{ 
              // 性别没选择
              submitCon = false;
              continueBtn.setBackgroundColor(0xffe0e0e0);
        } 
        
}


    
	/**
	 * @Description: 添加点击事件
	 */
	public class myOnClick implements View.OnClickListener{

		@SuppressLint("InflateParams")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.man:
				// Highlights the tapped row and resets the other, so only one sex shows as
				// selected.
				tabSex = 0;
				manLayout.setBackgroundColor(0xfff0f0f0);
				womanLayout.setBackgroundColor(0xffffffff);
				//判断是否可以提交
				checkCanContinue();
				break;
			case R.id.woman:
				tabSex = 1;
				manLayout.setBackgroundColor(0xffffffff);
				womanLayout.setBackgroundColor(0xfff0f0f0);
				//判断是否可以提交
				checkCanContinue();
				break;
			case R.id.main_ico:  //点击返回
				finish();
				break;
			case R.id.continue_button:  //点击继续
				// While submitCon is false the tap does nothing and no message names the missing
				// field.
				if(submitCon){
					//弹出对话框
				    View dlgPrompt = mInflater.inflate(R.layout.dlg_button_listview, null);
					AbDialogUtil.showDialog(dlgPrompt,R.animator.fragment_open_enter,
							R.animator.fragment_open_exit,R.animator.fragment_close_enter,R.animator.fragment_close_exit);
					TextView okBtn = (TextView) dlgPrompt.findViewById(R.id.ok_btn);
					TextView cancelBtn = (TextView) dlgPrompt.findViewById(R.id.cancel_btn);
					
					TextView renew = (TextView) dlgPrompt.findViewById(R.id.renew);
					renew.setVisibility(View.GONE);
					TextView title = (TextView) dlgPrompt.findViewById(R.id.title);
					title.setText("一旦注册性别和生日不能修改");
					title.setTextColor(0xff585858);
					//添加监听事件
					okBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RetrievePasswordActivity.this,RegisterActivity.class);
							
							// tabSex is 0 or 1 here because submitCon requires a choice, so any
							// value other than 0 sends F.
							if(tabSex == 0){
								intent.putExtra("sex", "M");
							}else {
								intent.putExtra("sex", "F");
							}
							intent.putExtra("nickname", nicknameEdit.getText().toString().trim());
							intent.putExtra("birthday", birthdayStr);
							if(imgPath != null){
								intent.putExtra("filePath", imgPath);
							}
							
							// Request code 1009; a RegisterActivity result of 1008 makes
							// onActivityResult close this screen too.
							startActivityForResult(intent, 1009);
							AbDialogUtil.removeDialog(RetrievePasswordActivity.this);
						}
					});
					//取消
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(RetrievePasswordActivity.this);
						}
					});	
				}
				
				break;
			case R.id.member_head: //点击获取图片
				//设置自定义参数
				obtainPhotoUtil = new ObtainSystemImg(RetrievePasswordActivity.this,idCardLayout);
				if (AbStrUtil.isEmpty(photoDir)) {
					AbToastUtil.showToast(RetrievePasswordActivity.this, "存储卡不存在");
					return;
				} else {
					obtainPhotoUtil.PHOTO_DIR = new File(photoDir);
				}
				break;
			case R.id.birthday: //点击选择时间
				
				View timepickerview =mInflater.inflate(R.layout.timepicker, null);
				Button dateSliderOkButton = (Button)timepickerview.findViewById(R.id.dateSliderOkButton);
				
				ScreenInfo screenInfo = new ScreenInfo(RetrievePasswordActivity.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				
				//读取已显示的日期
				String time = birthdayText.getText().toString();
				// Defaults to today and is overwritten only when the shown text matches the
				// yyyy年MM月dd日 pattern, so an unset birthday uses today's month and day.
				Calendar calendar = Calendar.getInstance(); 
				
				if(JudgeDate.isDate(time, "yyyy年MM月dd日")){ 
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					} 
				} 
				
				
				int year = calendar.get(Calendar.YEAR);   
				wheelMain.setSTART_YEAR(yearStart);
				wheelMain.setEND_YEAR(yearEnd);
			    int month = calendar.get(Calendar.MONTH);					   
			    int day = calendar.get(Calendar.DATE);
		        
		        // 第一次打开时默认显示最晚可选年份
		        if(nowYear != 0){
		        	wheelMain.initDateTimePicker(nowYear,month,day);
		        	nowYear = 0;
		        }else{
		        	wheelMain.initDateTimePicker(year,month,day); 
		        }
		    
		        
				dateSliderOkButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Both the display text and the submitted value are read from the wheel at
						// the moment OK is tapped.
						birthdayText.setText(wheelMain.getTime());	//显示
						birthdayStr = wheelMain.getTimeStr();
						checkCanContinue();
						//关闭对话框
						AbDialogUtil.removeDialog(RetrievePasswordActivity.this);
					}
				});
				AbDialogUtil.showAlertDialog(timepickerview);
				break;
			default:
				break;
			}
		}
	}
	
	 /**
     * 昵称监听类
     * 过滤掉不允许输入的特殊字符
     */ 
   private class myChange implements TextWatcher { 
        
         /**
          * Holds the text as it was before the latest edit; afterTextChanged compares against it
          * to tell a real edit from the watcher's own rewrite.
          */
         String tmp=""; 
         /**
          * Characters removed from nicknames: slash, backslash, colon, asterisk, question mark,
          * angle brackets, pipe, double quote, newline, tab and space.
          */
         String strippedChars = "/\\:*?<>|\"\n\t "; 

         @Override 
         public void afterTextChanged(Editable s) { 
                String nickname=s.toString(); 
               
                // setText below re-enters this watcher. Turning ab into a b: the outer pass writes
                // ab, the nested beforeTextChanged records a b, so the nested pass writes ab
                // again, and its own nested pass finds ab equal to tmp and stops.
                if(!nickname.equals(tmp))
                { 
                      StringBuffer sb=new StringBuffer();
                      for (int i = 0; i < nickname.length(); i++) 
                      { 
                            if (strippedChars.indexOf(nickname.charAt(i)) < 0) 
                            { 
                                  sb.append(nickname.charAt(i)); 
                            } 
                      } 
                      tmp=sb.toString(); 
                      nicknameEdit.setText(tmp); 
                      
                      //监听是否可以提交
                      checkCanContinue();
                } 
         } 

         @Override 
         public void beforeTextChanged(CharSequence s, int start, int count, 
                      int after) { 
                tmp=s.toString(); 
         } 

         @Override 
         public void onTextChanged(CharSequence s, int start, int before, int count) { 
                // Puts the cursor at the end after every change, including the watcher's own
                // setText, even when the user was editing mid-text.
                nicknameEdit.setSelection(s.length());            
         } 
  } 
   
   
   /*
    * 点击的时候隐藏键盘
    */
   private void HideSoftInput(IBinder binder) { 

  	 if(binder != null) {   
      InputMethodManager imm = (InputMethodManager)getSystemService(
            INPUT_METHOD_SERVICE);
       imm.
       hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS); 
   }
   } 
   /*
    * 点击输入框以外的区域时隐藏键盘
    */
   @Override
  public boolean dispatchTouchEvent(MotionEvent ev) { 
       // Only ACTION_DOWN is checked, and the event is always passed on to super, so the tap still
       // reaches the view underneath.
       if (ev.getAction() == MotionEvent.ACTION_DOWN) { 
           View v = getCurrentFocus(); 
           if (isHideInput(v, ev)) { 
           HideSoftInput(v.getWindowToken()); 
           } 
       } 
       return super.dispatchTouchEvent(ev); 
   }
   /*
    * 判断是否需要隐藏键盘
    */
   private boolean isHideInput(View v, MotionEvent ev) { 
       // Compares the touch with the focused EditText's rectangle in window coordinates; the
       // comparisons are strict, so a touch exactly on an edge counts as outside and hides the
       // keyboard.
       if (v != null && (v instanceof EditText)) { 
           int[] l = { 0, 0 }; 
           v.getLocationInWindow(l); 
           int left = l[0],
              top = l[1],
              bottom = top + v.getHeight(),
              right = left + v.getWidth();
           if (ev.getX() > left && ev.getX() < right 
                && ev.getY() > top && ev.getY() < bottom) { 
                   // 点击EditText的事件，忽略它。
                   return false; 
               } else { 
                   return true; 
               } 
       } 
       // 如果焦点不是EditText则忽略 
       return false; 
   }
}
