/*
 * Runs the screen for composing and publishing a help task: a description with a live character
 * count, an optional voice clip, photos, and picker-driven fields for category, location,
 * deadline, fee, head count, sex, verification and one appointed user. Each field row starts a
 * picker with startActivityForResult, and onActivityResult copies the answer into both a label and
 * the string field that is later sent. Submit checks the required fields, then sends the voice
 * file, then the photos, then the create-task request, with uploadStep telling the shared upload
 * callback which stage just finished. Photo selections live in the static BimpUtil lists, which
 * onRestart links into listBimPath and finish empties. After the task is created, a hint screen
 * opens, and its 1025 answer closes this screen as well.
 */
package ren.ebang.ui.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.CreateTask;
import ren.ebang.model.task.GetUploadFileVo;
import ren.ebang.ui.adapters.GridAdapter;
import ren.ebang.ui.adapters.ImageShowAdapter;
import ren.ebang.ui.common.image.PhotoActivity;
import ren.ebang.ui.viewall.imports.AllImportActivity;
import ren.ebang.ui.viewall.imports.JoinNumberActivity;
import ren.ebang.ui.viewall.map.PeopleNearbyActivity;
import ren.ebang.util.AddPhotoActivity;
import ren.ebang.util.BimpUtil;
import ren.ebang.util.CropImageActivity;
import ren.ebang.util.MyUtil;
import ren.ebang.util.ObtainSystemImg;

/**
 * <p>
 * 发布任务
 * </p>
 */
@SuppressLint({"CutPasteId", "SimpleDateFormat"})
public class JobHuntDetailedActivity extends AbActivity {


    /**
     * 录音标志
     **/
    private static final int SOUND = 1;

    /**
     * 图片标志
     **/
    private static final int PICTURE = 2;
    /**
     * 相册选择图片的RequestCode
     **/
    private static final int PHOTO_PICKED_WITH_DATA = 3021;

    /**
     * 剪切图片的RequestCode
     **/
    private static final int CAMERA_CROP_DATA = 3022;

    /**
     * 可拍照时的RequestCode
     */
    private static final int CAMERA_WITH_DATA = 3023;

    // Free-text description; the watcher in onCreate keeps text_num at 255 minus its length, and
    // submit needs this text or a recording.
    private EditText jobEdit;
    private RelativeLayout timesLayout; //时间
    private RelativeLayout moneyLayout; //酬劳
    private RelativeLayout jobLayout;//任务位置
    private RelativeLayout moreLayout; //展开或闭合布局
    private RelativeLayout peopleLayout; //需要人数
    private RelativeLayout sexLayout;//性别
    private RelativeLayout authenticationLayout;//认证
    private RelativeLayout appointLayout; //指定人
    private RelativeLayout classifyLayout;//任务分类

    private TextView titleText; //标题
    private TextView returnText;
    private TextView submit;
    private TextView timeText;
    private TextView voiceTime;
    private TextView moneyText;
    private TextView text_num;
    private TextView addressText;
    private TextView classifyText;
    private TextView peopleText;
    private TextView sexText;
    private TextView authenticationText;
    private TextView appointText;
    private TextView appoint;

    private ImageView returnImg;
    private ImageView moreImg;
    private ImageView voicePlayImg;

    private Button speakBtn;
    private Button deleteVoice;

    private LinearLayout hideMoreLayout;
    private RelativeLayout audioLayout;

    // Coordinates kept as strings; submit passes longitude as "x" and latitude as "y", and refuses
    // to publish while either is empty.
    private String longitude;
    private String latitude;

    private ScrollView mScrollView;

    // Static, so it is shared by every instance of this screen and holds the grid from the most
    // recent onCreate; ObtainSystemImg is given this grid when the add cell is tapped.
    public static GridView imgGridView = null;  //九宫图
    private GridAdapter containerAbAdapter; //图片网格适配器

    private ImageShowAdapter imageShowAdapter = null; //列表适配括器

    private List<String> listPath;
    // Paths of the photos to upload; it starts as an empty list of its own, and onRestart makes it
    // the same list object as BimpUtil.drr, so later changes to drr show up here.
    private List<String> listBimPath;
    // Reused buffer of files for the upload in progress; each route clears it and fills it again
    // before it calls uploadFile.
    private List<File> uploadFiles;

    // 1 means the advanced panel is collapsed and 2 means it is expanded; the job_more click flips
    // it.
    private int showTab = 1;  //闭合视图变量
    // Sex code from the sex picker ("strNum") or the appointed user's "sex" extra; it is sent as
    // needSex only when non-empty.
    private String sexTab = null; //性别
    // Deadline value sent as "deadline"; onCreate sets "600" along with a label ten minutes ahead,
    // and the time picker (result 4) replaces it with its "millisecond" extra.
    private String timeData = null; //时间
    // Fee sent as "fee"; the picker answer "." maps back to "0", shown as free.
    private String moneyData = "0"; //酬劳
    private String numData = "1"; //人数
    // Address text, shown in addressText and sent as buildingName when non-empty.
    private String addStr = null;
    // Category id from result 1004; submit will not publish while it is empty.
    private String classifyStr = null;

    // Set only when the add cell of the grid is tapped; the album and camera branches of
    // onActivityResult read it afterwards.
    private ObtainSystemImg obtainPhotoUtil; //拍照
    // Counts crops added to imageShowAdapter and stops further additions at five.
    private int camIndex = 0;

    // Path of the current voice clip from result 1015; the delete button sets it back to null, and
    // a non-empty value makes submit send the voice first.
    private String recorderPath = null;

    // Receives the voice URL under "descVoiceUrl" once the voice upload succeeds.
    Map<String, Object> taskData = new HashMap<String, Object>();

    // Image folder from AbFileUtil; an empty value means there is no storage card, and the grid
    // click shows a toast for that.
    private String photoDir; //获得储存卡文件

    // Endpoint that every uploadFile call posts to.
    private String fileUrl = "https://api.service.example/api/user/uploadFile"; //上传图片接口地址

    // Verification requirement sent as "needAuth"; "0" is the default, and result 1014 replaces it
    // with its "strNum" extra.
    private String needAuth = "0"; //认证
    private InputMethodManager manager;//隐藏键盘

    // Parsed create-task response; its task id is passed to HintActivity.
    private CreateTask createTask;

    // Used only to build the default deadline label in onCreate.
    private long deadlineMillis;

    // Integer.valueOf here throws NumberFormatException if the recorder's "mRecord_Time" extra is
    // not a whole number.
    private int mRecord_Time = 0; //返回的录音时长
    private float recordTime;
    // Appointed user; it is cleared whenever the head count or sex changes, and sent as "toUserId"
    // only when non-empty.
    private String toUserId = null;

    // Finds and wires the views, sets the default deadline, copies the cached task location, and
    // sets up the photo grid before attaching click listeners.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EBangApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_assignment_edit);
        // Kept for hideKeyboard, so each later call does not have to fetch the service again.
        manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 默认隐藏软键盘
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        titleText = (TextView) findViewById(R.id.tv_title);
        returnText = (TextView) findViewById(R.id.main_text);
        moneyText = (TextView) findViewById(R.id.num_money);
        addressText = (TextView) findViewById(R.id.address);
        timeText = (TextView) findViewById(R.id.time);
        speakBtn = (Button) findViewById(R.id.speak);
        classifyText = (TextView) findViewById(R.id.classify_text);
        peopleText = (TextView) findViewById(R.id.ren_num);
        sexText = (TextView) findViewById(R.id.sex);
        // appoint and appointText both look up R.id.appoint, so they refer to one view;
        // onActivityResult updates it through appoint.
        appoint = (TextView) findViewById(R.id.appoint);
        authenticationText = (TextView) findViewById(R.id.authentication);
        appointText = (TextView) findViewById(R.id.appoint);
        returnImg = (ImageView) findViewById(R.id.main_ico);
        moreImg = (ImageView) findViewById(R.id.more);
        voiceTime = (TextView) findViewById(R.id.voice_time);

        classifyLayout = (RelativeLayout) findViewById(R.id.classify);
        jobEdit = (EditText) findViewById(R.id.job_text);
        audioLayout = (RelativeLayout) findViewById(R.id.audio_layout);
        text_num = (TextView) findViewById(R.id.text_num);
        mScrollView = (ScrollView) findViewById(R.id.scroll);
        voicePlayImg = (ImageView) findViewById(R.id.voice_img);
        deleteVoice = (Button) findViewById(R.id.delete);
        listPath = new ArrayList<String>();
        uploadFiles = new ArrayList<File>();
        listBimPath = new ArrayList<String>();

        titleText.setText("发任务");


        moneyLayout = (RelativeLayout) findViewById(R.id.money);
        jobLayout = (RelativeLayout) findViewById(R.id.job);
        timesLayout = (RelativeLayout) findViewById(R.id.times);
        moreLayout = (RelativeLayout) findViewById(R.id.job_more);
        peopleLayout = (RelativeLayout) findViewById(R.id.job_number);
        sexLayout = (RelativeLayout) findViewById(R.id.job_sex);
        authenticationLayout = (RelativeLayout) findViewById(R.id.job_authentication);
        appointLayout = (RelativeLayout) findViewById(R.id.job_appoint);


        submit = (TextView) findViewById(R.id.submit);

        // May be empty when no storage card is present; the grid click tests it before handing it
        // to the photo helper.
        photoDir = AbFileUtil.getImageDownloadDir(this);


        //获得当前系统时间
        deadlineMillis = System.currentTimeMillis();
        // deadlineMillis is a long, so 600 * 1000 = 600000 is added without int overflow concerns.
        deadlineMillis = deadlineMillis + 600 * 1000;
        // The label shows month-day and hour:minute for now plus 600000 ms, i.e. ten minutes ahead
        // of the moment the screen opens.
        Date date = new Date(deadlineMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        timeText.setText(simpleDateFormat.format(date));
        timeData = "600";


        // Each cached value is copied only when non-empty, so a missing one leaves its field null
        // and submit asks for a location until the picker supplies one.
        if (!TextUtils.isEmpty(EBangApplication.getInstance().getCacheLand().getTaskLatitued())) {
            latitude = EBangApplication.getInstance().getCacheLand().getTaskLatitued();
        }
        if (!TextUtils.isEmpty(EBangApplication.getInstance().getCacheLand().getTaskLongitude())) {
            longitude = EBangApplication.getInstance().getCacheLand().getTaskLongitude();
        }
        if (!TextUtils.isEmpty(EBangApplication.getInstance().getCacheLand().getTaskAddress())) {
            addStr = EBangApplication.getInstance().getCacheLand().getTaskAddress();
            addressText.setText(addStr);
        }


        // Advanced options panel, shown and hidden by the job_more row.
        hideMoreLayout = (LinearLayout) findViewById(R.id.hide_more);

        imgGridView = (GridView) findViewById(R.id.myGrid);
        // A transparent selector hides the default highlight on a tapped cell.
        imgGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        containerAbAdapter = new GridAdapter(this);
        containerAbAdapter.update();
        imgGridView.setAdapter(containerAbAdapter);
        imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The cell at index bmp.size() comes right after the last picture: with two
                // bitmaps, positions 0 and 1 open PhotoActivity with their index as "ID", and
                // position 2 starts the photo helper.
                if (position == BimpUtil.bmp.size()) {
                    obtainPhotoUtil = new ObtainSystemImg(JobHuntDetailedActivity.this, imgGridView);
                    if (AbStrUtil.isEmpty(photoDir)) {
                        AbToastUtil.showToast(JobHuntDetailedActivity.this, "存储卡不存在");
                    } else {
                        // The helper gets a folder only when storage exists; otherwise just the
                        // toast is shown.
                        obtainPhotoUtil.PHOTO_DIR = new File(photoDir);
                    }
                } else {
                    Intent intent = new Intent(JobHuntDetailedActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

        jobEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 处理文字
                String str = jobEdit.getText().toString();
                // At 250 characters the counter shows 5; once the text passes 255 the counter
                // stops updating and keeps its last value.
                if (str.length() <= 255) {
                    text_num.setText(String.valueOf(255 - str.length()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        jobEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent ScrollView from taking over the gesture, so a drag inside the
                // box scrolls the text; returning false lets the EditText still handle the touch.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Each view gets its own mOnClick instance; the listener keeps no state, so they all
        // behave the same.
        jobEdit.setOnKeyListener(new myOnKey());
        returnImg.setOnClickListener(new mOnClick());
        moneyLayout.setOnClickListener(new mOnClick());
        jobLayout.setOnClickListener(new mOnClick());
        timesLayout.setOnClickListener(new mOnClick());
        moreLayout.setOnClickListener(new mOnClick());
        peopleLayout.setOnClickListener(new mOnClick());
        sexLayout.setOnClickListener(new mOnClick());
        authenticationLayout.setOnClickListener(new mOnClick());
        appointLayout.setOnClickListener(new mOnClick());
        submit.setOnClickListener(new mOnClick());
        deleteVoice.setOnClickListener(new mOnClick());
        classifyLayout.setOnClickListener(new mOnClick());
        speakBtn.setOnClickListener(new mOnClick());
    }

    /**
     * 记录滚动位置
     */
    int scrollX = 0;
    // Saved on every click and restored 200 ms after onResume, so coming back from a picker
    // returns to the same scroll spot.
    int scrollY = 0;

    public void saveScrollPosition() {
        scrollX = mScrollView.getScrollX();
        scrollY = mScrollView.getScrollY();
    }

    // Voice URL from the first upload step, kept so the photo step can send it too.
    private String voiceStr = null;

    // Posted from onResume; it scrolls smoothly back to the saved position.
    private Runnable restoreScroll = new Runnable() {
        @Override
        public void run() {
            mScrollView.smoothScrollTo(scrollX, scrollY);
        }
    };

    // Pickers that return no data change nothing, because the switch runs only when data is
    // non-null; the camera branch further down does not need data, since the shot is already in
    // the helper's file.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            // The branches below switch on resultCode, not requestCode: each picker screen answers
            // with its own result code (4, 1001 to 1018, 1025), so a new picker needs a distinct
            // code here. The system album answers RESULT_OK, so its pick goes by its request code.
            switch (requestCode == PHOTO_PICKED_WITH_DATA ? requestCode : resultCode) {
                case 4:
                    // The time picker returns both the display text and the value to send.
                    timeText.setText(data.getStringExtra("time"));
                    timeData = data.getStringExtra("millisecond");
                    break;
                case 1001:
                    // Expects "retDate" to be present: "." shows 免费 and sends "0", while "12"
                    // shows "12元" and sends "12".
                    String fee = data.getStringExtra("retDate");
                    if (fee.equals(".")) {
                        moneyText.setText("免费");
                        moneyData = "0";
                    } else {
                        moneyText.setText(data.getStringExtra("retDate") + "元");
                        moneyData = data.getStringExtra("retDate");
                    }
                    break;
                case 1002:
                    // "3" shows "3人" and is sent as needMembers.
                    peopleText.setText(data.getStringExtra("retDate") + "人");
                    numData = data.getStringExtra("retDate");
                    // Changing the number of people or the sex requirement resets the appointed
                    // person label and clears toUserId, so the task is no longer sent to one user.
                    appoint.setText(getResources().getString(R.string.job_hunt_only));
                    toUserId = null;
                    break;
                case 1003:
                    // Missing coordinates default to 0.0 and are stored as "0.0", which still
                    // counts as a filled location at submit.
                    double pickedLatitude = data.getDoubleExtra("latitude", 0.0);
                    double pickedLongitude = data.getDoubleExtra("longitude", 0.0);
                    addressText.setText(data.getStringExtra("retDate"));
                    addStr = data.getStringExtra("retDate");
                    latitude = String.valueOf(pickedLatitude);
                    longitude = String.valueOf(pickedLongitude);
                    break;
                case 1004:
                    // The label gets the category name and the request gets its id.
                    classifyText.setText(data.getStringExtra("name"));
                    classifyStr = data.getStringExtra("id");
                    break;
                case 1013:
                    // Changing the sex requirement also drops the appointed user, as the
                    // head-count case does.
                    sexTab = data.getStringExtra("strNum");
                    sexText.setText(data.getStringExtra("strData"));
                    appoint.setText(getResources().getString(R.string.job_hunt_only));
                    toUserId = null;
                    break;
                case 1014:
                    // The label shows the chosen text and the request gets its numeric code.
                    authenticationText.setText(data.getStringExtra("strData")); //认证用户
                    needAuth = data.getStringExtra("strNum"); //认证数字
                    break;
                case 1015: //语音
                    // Voice result: the bubble width grows in proportion to the clip length, up to
                    // half the screen width.
                    audioLayout.setVisibility(View.VISIBLE); //将控件显示出来
                    mRecord_Time = Integer.valueOf(data.getStringExtra("mRecord_Time"));  //获得语音多少秒
                    recorderPath = data.getStringExtra("filePath"); //返回路径
                    recordTime = mRecord_Time; //转换成float类型

                    WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();  //获得窗口宽度
                    int windowHalf = width / 2;

                    int w = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    // Measure the ImageViews natural size
                    voicePlayImg.measure(w, h);
                    // The natural width is the base length; a longer clip only adds to it.
                    int viewWidth = voicePlayImg.getMeasuredWidth();  //宽度
                    int viewHigh = voicePlayImg.getMeasuredHeight(); //高度

                    // Space left for the bubble to grow: half the screen minus its natural width.
                    int totalLength = windowHalf - viewWidth;

                    // Integer division happens before the float conversion, so fractions are
                    // dropped: with windowHalf 540 and viewWidth 60, totalLength 480 / 59 gives 8,
                    // not 8.13. The divisor 59 treats 59 seconds as the longest recording, which
                    // then spans the full half-width.
                    float perSecond = totalLength / 59;//每秒钟移动的距离

                    // A zero-second clip keeps the bubble's current layout size.
                    if (recordTime > 0) {
                        // A 30-second clip with perSecond 8 widens the bubble by 240 pixels on top
                        // of its natural width.
                        float extraWidth = recordTime * perSecond;

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voicePlayImg.getLayoutParams(); //取控件当前的布局参数

                        // The measured height is set again so it stays the same when the width
                        // changes.
                        layoutParams.height = viewHigh;

                        // The cast drops no fraction here, since both recordTime and perSecond
                        // hold whole numbers.
                        layoutParams.width = (int) extraWidth + viewWidth;

                        voicePlayImg.setLayoutParams(layoutParams);
                    }
                    // A 30-second clip shows "30″".
                    voiceTime.setText(String.valueOf((int) recordTime) + "″"); //显示声音多少秒
                    // A new listener replaces the old one, so a tap plays the path of the latest
                    // recording.
                    voicePlayImg.setOnClickListener(new VoicePlayClickListener(
                            voicePlayImg, this, recorderPath));
                    break;

                // Album pick: the URI becomes a file path through the helper created by the grid
                // tap, and only a non-empty path is sent on to the crop screen.
                case PHOTO_PICKED_WITH_DATA:
                    Uri uri = data.getData();
                    String currentFilePath = obtainPhotoUtil.getPath(uri);
                    if (!AbStrUtil.isEmpty(currentFilePath)) {
                        Intent cropIntent = new Intent(this, CropImageActivity.class);
                        cropIntent.putExtra("PATH", currentFilePath);
                        startActivityForResult(cropIntent, CAMERA_CROP_DATA);

                    }
                    break;
                // 裁剪结果
                case CAMERA_CROP_DATA:
                    // Reached only when the crop screen answers with result code 3022, since this
                    // switch goes by result code for everything but the album pick.
                    String croppedPath = data.getStringExtra("PATH");
                    listPath.add(croppedPath);
                    if (camIndex < 5) {
                        // Inserts at getCount() - 1, so with three items the new one goes to index
                        // 2 and the existing last item stays last.
                        imageShowAdapter.addItem(imageShowAdapter.getCount() - 1, croppedPath);
                        camIndex++;
                    }
                    break;
                // Appointing one user forces one person and copies that user's sex; sexTab must be
                // present, and any value other than "M" shows 女.
                case 1018:
                    appoint.setText(data.getStringExtra("userName"));
                    toUserId = data.getStringExtra("userId");
                    numData = "1";
                    peopleText.setText("1人");
                    sexTab = data.getStringExtra("sex");
                    if(sexTab.equals("M")){
                        sexText.setText("男");
                    }else{
                        sexText.setText("女");
                    }
                    break;
                case 1025:
                    // HintActivity answered after publishing, so this screen passes 1025 on to its
                    // caller and closes; finish also empties the shared photo lists.
                    setResult(1025, new Intent());
                    finish();
                    break;
            }
        }
        // Camera shot: the helper's currentPhotoFile already holds the picture, so it goes to the
        // crop screen with type "list" under the same crop request code.
        if (requestCode == CAMERA_WITH_DATA && resultCode == RESULT_OK) {
            AbLogUtil.d(AddPhotoActivity.class, "将要进行裁剪的图片的路径是 = "
                    + obtainPhotoUtil.currentPhotoFile.getPath());
            String currentFilePath = obtainPhotoUtil.currentPhotoFile.getPath();
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("type", "list");
            intent.putExtra("PATH", currentFilePath);
            startActivityForResult(intent, CAMERA_CROP_DATA);
        } else if (requestCode == CAMERA_CROP_DATA && data != null) {
            String path = data.getStringExtra("PATH");
            listPath.add(path);
            if (BimpUtil.drr.size() < 6) {
                BimpUtil.drr.add(path);
            }
        }
    }


    // Coming back from the photo screens, the grid is refreshed and listBimPath is linked to
    // BimpUtil.drr, so submit uploads the current selection.
    @Override

    protected void onRestart() {

        containerAbAdapter.update();    //适配器更新

        listBimPath = BimpUtil.drr;

        super.onRestart();

    }

    // Result of the latest upload; get() writes it on the background thread and update() reads it
    // once the task is done.
    private GetUploadFileVo getUploadFileVo;

    // Uploads files in the background, then chains by uploadStep: 1 means the voice file was sent and
    // pictures may follow, 2 means pictures were sent; both end with the create-task request.
    private void uploadFile(final List<File> list, final Map<String, Object> type, final Class clazz) {
        // A new task and item are created for each call, so a chained upload does not reuse the
        // running one.
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        // Empties the previous result's URL list before a new upload; step 1 copies the voice URL
        // into voiceStr before it starts the photo upload, so that URL is not lost.
        if (getUploadFileVo != null && getUploadFileVo.getFileUrls() != null) {
            getUploadFileVo.getFileUrls().clear();
        }
        item.setListener(new AbTaskListener() {
            @Override
            public void get() {
                // HttpUtil.SubmitFile is given the files, the extra form values such as "type",
                // and the class the response is parsed into.
                try {
                    getUploadFileVo = (GetUploadFileVo) HttpUtil.SubmitFile(list, fileUrl, type, clazz, JobHuntDetailedActivity.this);

                } catch (Exception e) {
                    // Set to null on failure so that update() only closes the progress dialog; the
                    // exception message has already been shown as a toast.
                    getUploadFileVo = null;
                    AbToastUtil.showToastInThread(JobHuntDetailedActivity.this, e.getMessage());
                }
            }

            @Override
            public void update() {
                if (getUploadFileVo != null) {
                    // Status "0" means success; the step number picks what comes next.
                    if (getUploadFileVo.getStatus().equals("0")) {
                        switch (uploadStep) {
                            case 1: //录音上传成功返回
                                // After the voice upload, any photos are sent as a second upload
                                // with type 2 (type 3 is used for voice), built from the same
                                // listBimPath paths through MyUtil.getBitPath.
                                if (listBimPath.size() > 0) {
                                    uploadFiles.clear();
                                    for (int i = 0; i < listBimPath.size(); i++) {
                                        uploadFiles.add(MyUtil.getBitPath(listBimPath.get(i)));
                                    }

                                    // The voice upload sends one file, so its URL is at index 0.
                                    voiceStr = getUploadFileVo.getFileUrls().get(0).getFileUrl().toString();
                                    taskData.put("descVoiceUrl", getUploadFileVo.getFileUrls().get(0).getFileUrl().toString());
                                    Map<String, Object> dataMap = new HashMap<String, Object>();
                                    dataMap.put("type", 2);
                                    uploadFile(uploadFiles, dataMap, GetUploadFileVo.class);
                                    // uploadStep is set after uploadFile starts, which only queues
                                    // background work, so it is in place before that upload's
                                    // update runs.
                                    uploadStep = 2;
                                } else {
                                    // Voice but no photos: the create-task request goes out at
                                    // once with the voice URL in descVoiceUrl.
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    String descText = jobEdit.getText().toString();
                                    if (!TextUtils.isEmpty(descText)) {
                                        params.put("descText", jobEdit.getText().toString());
                                    }
                                    if (!TextUtils.isEmpty(addStr)) {
                                        params.put("buildingName", addStr);
                                    }

                                    params.put("descVoiceUrl", getUploadFileVo.getFileUrls().get(0).getFileUrl().toString());
                                    // Adds the shared task fields from submit on top of the
                                    // description and address.
                                    Map<String, String> dataMap = submit(classifyStr, longitude, latitude, timeData, moneyData, numData, needAuth, sexTab,toUserId);
                                    for (Map.Entry<String, String> e : dataMap.entrySet()) {
                                        params.put(e.getKey(), e.getValue());
                                    }
                                    String[] datas = new String[getUploadFileVo.getFileUrls().size()];
                                    for (int i = 0; i < getUploadFileVo.getFileUrls().size(); i++) {
                                        datas[i] = getUploadFileVo.getFileUrls().get(i).getFileUrl().toString();
                                    }
                                    httpRequest(params, "https://api.service.example/api/task/create");
                                }

                                break;
                            case 2: //图片上传成功返回
                                // Photos done: builds the create-task request from the text, the
                                // address, the shared fields, the image URLs and any voice URL
                                // from step 1.
                                Map<String, Object> params = new HashMap<String, Object>();
                                String descText = jobEdit.getText().toString();
                                if (descText != null && !descText.equals("")) {
                                    params.put("descText", jobEdit.getText().toString());
                                }
                                if (addStr != null && !addStr.equals("")) {
                                    params.put("buildingName", addStr);
                                }
                                Map<String, String> dataMap = submit(classifyStr, longitude, latitude, timeData, moneyData, numData, needAuth, sexTab,toUserId);
                                for (Map.Entry<String, String> e : dataMap.entrySet()) {
                                    params.put(e.getKey(), e.getValue());
                                }
                                String[] datas = new String[getUploadFileVo.getFileUrls().size()];
                                // Joins the URLs with commas: for a and b it builds "a," then
                                // "a,b,", and the substring below drops the trailing comma to give
                                // "a,b".
                                String fileUrls = null;
                                for (int i = 0; i < getUploadFileVo.getFileUrls().size(); i++) {
                                    datas[i] = getUploadFileVo.getFileUrls().get(i).getFileUrl().toString();
                                    if (!TextUtils.isEmpty(fileUrls)) {
                                        fileUrls += getUploadFileVo.getFileUrls().get(i).getFileUrl().toString() + ",";
                                    } else {
                                        fileUrls = getUploadFileVo.getFileUrls().get(i).getFileUrl().toString() + ",";
                                    }
                                }
                                // With no URLs returned, descImgUrl is left out entirely.
                                if (!TextUtils.isEmpty(fileUrls)) {
                                    fileUrls = fileUrls.substring(0, fileUrls.length() - 1);
                                    params.put("descImgUrl", fileUrls);
                                }
                                if (!TextUtils.isEmpty(voiceStr)) {
                                    params.put("descVoiceUrl", voiceStr);
                                }
                                httpRequest(params, "https://api.service.example/api/task/create");
                                break;
                        }
                    } else {
                        // Status "401" closes the progress dialog and opens the login prompt; any
                        // other non-"0" status closes it and shows the server message.
                        if (getUploadFileVo.getStatus().equals("401")) {
                            AbDialogUtil.removeDialog(JobHuntDetailedActivity.this);
                            MyUtil.dlgShow(JobHuntDetailedActivity.this);
                        } else {
                            AbDialogUtil.removeDialog(JobHuntDetailedActivity.this);
                            Toast.makeText(JobHuntDetailedActivity.this, getUploadFileVo.getMsg(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                } else {
                    // The upload failed and said so in get(); the publishing dialog closes.
                    AbDialogUtil.removeDialog(JobHuntDetailedActivity.this);
                }
            }
        });
        // 执行任务
        mAbTask.execute(item);
    }

    // Static, so all instances share it; get() writes the response on the background thread and
    // update() reads it.
    static String returnStr;

    // Sends the create-task request; update() closes the progress dialog in every case, and on
    // success opens the hint screen under request code 1025.
    private void httpRequest(final Map<String, Object> parameterList, final String url) {
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListener() {
            @Override
            public void get() {
                try {
                    returnStr = HttpUtil.webRequest(parameterList, url, JobHuntDetailedActivity.this);
                } catch (Exception e) {
                    // A null response makes update() show the server-not-found toast.
                    returnStr = null;
                }
            }

            @Override
            public void update() {
                AbDialogUtil.removeDialog(JobHuntDetailedActivity.this);
                if (returnStr != null) {
                    // The response is parsed before MyUtil.getRequest decides whether it counts as
                    // success; only on success is the task id read.
                    createTask = JSON.parseObject(returnStr, CreateTask.class);
                    if (MyUtil.getRequest(returnStr, JobHuntDetailedActivity.this)) {
                        // Marks a successful publish on the application instance.
                        EBangApplication.getInstance().setSuccess(true);
                        Intent intent = new Intent(JobHuntDetailedActivity.this, HintActivity.class);
                        intent.putExtra("taskId", createTask.getTaskId());
                        String content = jobEdit.getText().toString().trim();
                        // A voice-only task has empty text, so the hint screen gets a fixed
                        // default sentence instead.
                        intent.putExtra("content", TextUtils.isEmpty(content) ? "E帮人寻求帮助" : content);
                        startActivityForResult(intent, 1025);
                    }
                } else {
                    AbToastUtil.showToast(JobHuntDetailedActivity.this, "未找到服务器");
                }
            }
        });
        mAbTask.execute(item);
    }


    // 1 after the voice upload starts and 2 after the photo upload starts; the upload callback
    // switches on it.
    private int uploadStep;

    /**
     * 点击事件
     */
    public class mOnClick implements View.OnClickListener {

        /**
         * Clicks that come too soon after the last one are ignored by MyUtil.isFastClick; each
         * accepted click saves the scroll position, then opens a picker or acts on the form.
         */
        @Override
        public void onClick(View v) {
            if (!MyUtil.isFastClick()) {
                saveScrollPosition();
                // Shared by the cases that call setClass; the voice and category cases build their
                // own Intent instead.
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.main_ico: //返回
                        finish();
                        break;
                    case R.id.speak: //语音
                        Intent recordIntent = new Intent(JobHuntDetailedActivity.this, VoiceRecording.class);
                        // The recorder's answer is handled under result code 1015.
                        startActivityForResult(recordIntent, 1015);
                        break;
                    case R.id.delete: //删除语音
                        recorderPath = null;
                        // INVISIBLE keeps the row's space in the layout while the clip is gone.
                        audioLayout.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.classify: //任务分类
                        intent = new Intent(JobHuntDetailedActivity.this, JobHuntActivity.class);
                        // Started under request code 1012, but its answer is matched by result
                        // code 1004 in onActivityResult.
                        startActivityForResult(intent, 1012);
                        break;
                    case R.id.money: // 金额
                        intent.setClass(JobHuntDetailedActivity.this, AllImportActivity.class);
                        intent.putExtra("tab", "num");
                        // "cod" passes the expected result code as a string, e.g. "1001".
                        intent.putExtra("cod", String.valueOf(1001));
                        startActivityForResult(intent, 1001);
                        break;
                    case R.id.job: // 位置
                        intent.setClass(JobHuntDetailedActivity.this, JobPositionActivity.class);
                        startActivityForResult(intent, 1003);
                        break;
                    case R.id.times: // 时间
                        intent.setClass(JobHuntDetailedActivity.this, WheelDialogActivity.class);
                        intent.putExtra("tab", "time");
                        startActivityForResult(intent, 4);
                        // Called right after starting the picker, so the picker slides up from the
                        // bottom.
                        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        break;
                    case R.id.job_more:
                        // Posting fullScroll waits for the next layout pass, so the scroll reaches
                        // the new bottom after the panel becomes visible.
                        if (showTab == 1) {
                            hideMoreLayout.setVisibility(View.VISIBLE);
                            moreImg.setImageResource(R.drawable.btn_advance_bottom);
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                public void run() {
                                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                            showTab = 2;
                        } else {
                            hideMoreLayout.setVisibility(View.GONE);
                            moreImg.setImageResource(R.drawable.btn_advance);
                            showTab = 1;
                        }
                        break;
                    case R.id.job_number: // 需要人数
                        intent.setClass(JobHuntDetailedActivity.this, JoinNumberActivity.class);
                        intent.putExtra("tab", "num");
                        intent.putExtra("cod", String.valueOf(1002));
                        startActivityForResult(intent, 1002);
                        break;
                    case R.id.job_sex: // 性别要求
                        intent.setClass(JobHuntDetailedActivity.this, DialogChoice.class);
                        intent.putExtra("strOne", "男");
                        intent.putExtra("strTwo", "女");
                        intent.putExtra("strThree", "不限");
                        // markCon carries 1013, matching the case that reads "strNum" and
                        // "strData".
                        intent.putExtra("markCon", String.valueOf(1013));
                        startActivityForResult(intent, 1013);
                        break;
                    case R.id.job_authentication: // 用户认证
                        intent.setClass(JobHuntDetailedActivity.this, DialogChoiceAuth.class);
                        intent.putExtra("strOne", "认证用户");
                        intent.putExtra("strTwo", "不限");
                        intent.putExtra("markCon", String.valueOf(1014));
                        startActivityForResult(intent, 1014);
                        break;
                    case R.id.job_appoint: //指定人
                        intent.setClass(JobHuntDetailedActivity.this, PeopleNearbyActivity.class);
                        startActivityForResult(intent, 1018);
                        break;
                    case R.id.submit: // 提交
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        // Checks in order: text or voice, then category, location and deadline;
                        // the first failure shows a toast and nothing is sent. A voice clip with
                        // an empty text box passes the first check.
                        if (TextUtils.isEmpty(recorderPath) && TextUtils.isEmpty(jobEdit.getText().toString().trim())) {
                            AbToastUtil.showToast(JobHuntDetailedActivity.this, "文字语音至少选择一项");
                        } else if (TextUtils.isEmpty(classifyStr)) {
                            AbToastUtil.showToast(JobHuntDetailedActivity.this, "请选择你的任务分类");
                        } else if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                            AbToastUtil.showToast(JobHuntDetailedActivity.this, "请选择你的任务位置");
                        } else if (TextUtils.isEmpty(timeData)) {
                            AbToastUtil.showToast(JobHuntDetailedActivity.this, "请选择你的任务结束时间");
                        } else {
                            // The dialog is closed by whichever update() ends the chain, on
                            // success or on failure.
                            AbDialogUtil.showProgressDialog(JobHuntDetailedActivity.this, 0, "正在发布...");

                            // Three routes: voice first, with photos after it if any; photos only;
                            // or no files, with the create-task request sent at once.
                            if (!TextUtils.isEmpty(recorderPath)) {
                                File fileVid = new File(recorderPath);
                                // Cleared first, so a second submit after a failure sends only
                                // the current recording.
                                uploadFiles.clear();
                                uploadFiles.add(fileVid);

                                dataMap.put("type", 3);
                                uploadFile(uploadFiles, dataMap, GetUploadFileVo.class);
                                uploadStep = 1;
                            } else if (listBimPath.size() > 0) {
                                // Clearing the buffer first keeps files from an earlier failed
                                // attempt out of this upload.
                                if (uploadFiles.size() > 0) {
                                    uploadFiles.clear();
                                }
                                for (int i = 0; i < listBimPath.size(); i++) {
                                    uploadFiles.add(MyUtil.getBitPath(listBimPath.get(i)));
                                }
                                dataMap.put("type", 2);
                                uploadFile(uploadFiles, dataMap, GetUploadFileVo.class);
                                uploadStep = 2;
                            } else {
                                // No voice and no photos: the request carries only the text, the
                                // address and the shared fields.
                                Map<String, Object> params = new HashMap<String, Object>();
                                if (!TextUtils.isEmpty(jobEdit.getText().toString())) {
                                    params.put("descText", jobEdit.getText().toString());
                                }
                                if (!TextUtils.isEmpty(addStr)) {
                                    params.put("buildingName", addStr);
                                }

                                Map<String, String> taskFields = submit(classifyStr, longitude, latitude, timeData, moneyData, numData, needAuth, sexTab,toUserId);
                                for (Map.Entry<String, String> e : taskFields.entrySet()) {
                                    params.put(e.getKey(), e.getValue());
                                }
                                httpRequest(params, "https://api.service.example/api/task/create");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Builds the fields every create-task request shares; null values are stored as they are,
    // while needSex and toUserId are left out when empty, e.g. sexTab null gives no needSex key.
    public Map<String, String> submit(String kindId, String x, String y, String deadline, String fee,
                                      String needMembers, String needAuth, String needSex, String toUserId) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("kindId", kindId);
        fields.put("x", x);
        fields.put("y", y);
        fields.put("deadline", deadline);
        fields.put("fee", fee);
        fields.put("needMembers", needMembers);
        fields.put("needAuth", needAuth);
        if (needSex != null && !needSex.equals("")) {
            fields.put("needSex", needSex);
        }
        if (!TextUtils.isEmpty(toUserId)) {
            fields.put("toUserId", toUserId);
        }
        return fields;
    }

    // Empties the static photo lists on every finish, whether from the back icon or after
    // publishing, so the next compose screen starts with no pictures.
    @Override
    public void finish() {
        super.finish();
        BimpUtil.drr.clear();
        BimpUtil.bmp.clear();
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput(IBinder token) {
        // A null token, e.g. when no view has focus, leaves the keyboard alone.
        if (token != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // On each touch-down, hides the keyboard when the focused EditText is touched outside its
    // bounds; the event is always passed on afterwards.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // True only when the focused view is an EditText and the touch falls outside it; bounds use
    // strict comparisons, so a touch exactly on an edge counts as outside. A box at top 200 with
    // height 300 keeps the keyboard for y 350 and hides it for y 600.
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 自动隐藏键盘
     */
    public class myOnKey implements View.OnKeyListener {

        /**
         * Hides the keyboard when the key code equals EditorInfo.IME_ACTION_DONE; returning false
         * lets the EditText still receive the key.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            /**
             * 点击完成 自动关闭键盘
             */
            if (keyCode == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard();
            }

            return false;
        }

    }

    // The 200 ms delay lets the layout settle before restoreScroll moves to the saved position.
    @Override
    protected void onResume() {
        Handler handler = new Handler();
        handler.postDelayed(restoreScroll, 200);
        super.onResume();
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Compares the whole soft input mode; onCreate sets SOFT_INPUT_STATE_ALWAYS_HIDDEN, which
        // is a different value from SOFT_INPUT_STATE_HIDDEN, so the test passes unless the mode is
        // later set to exactly STATE_HIDDEN.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // Nothing is hidden when no view currently has focus.
            if (this.getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }
}
