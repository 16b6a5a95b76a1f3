/*
 * Shows one screen for four actions picked by the intent extra "tag": "A" reports a task, "B"
 * cancels a task, "C" exits a task and "D" reports a user. onCreate reads every reason row from
 * the local DBSystem table, keeps the rows whose type matches the tag, orders them by the first
 * character of their code and shows their names in a spinner. Picking an entry stores its code in
 * reason. The confirm button adds that code and any typed text to params and calls httpRequest,
 * which posts to the tag's URL. The response handler then shows a toast and closes this screen,
 * and for a cancel also opens MainActivity.
 */
package ren.ebang.ui.usermanage.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.db.DBSystem;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.AllResMsgVo;
import ren.ebang.ui.common.spinner.CustomerSpinner;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.util.MyUtil;

/**
 * 任务举报、取消、退出
 */
public class ReportActivtiy extends AbActivity implements View.OnClickListener {
	private TextView ok_btn;
	private TextView title;
	/**
	 * Request body, created per tag in onCreate; onClick adds the reason fields before sending.
	 */
	private Map<String, Object> params;
	private String reportUrl="https://api.service.example/api/system/report";
	private String cancelTaskUrl="https://api.service.example/api/task/cancel";
	private String dropUrl="https://api.service.example/api/task/exit";
	private String tag;
	private EditText job_text;
	private CustomerSpinner spinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Static, so it is cleared in onCreate before refilling; it is the list the spinner adapter
	 * shows.
	 */
	private static ArrayList<String> reasonNames = new ArrayList<String>();
	/**
	 * Raw response shared between the task's get and update callbacks; null means the request
	 * threw.
	 */
	static String returnStr;
	private AllResMsgVo allResMsg;
	/**
	 * types, codes and names are parallel lists, one entry per database row, so index i in each
	 * describes the same reason.
	 */
	private List<String> types=new ArrayList<String>();
	private List<String> codes=new ArrayList<String>();
	private List<String> names=new ArrayList<String>();
	private String reason;
	private ImageView backImg;
	/**
	 * Codes kept at the same indexes as reasonNames, so a spinner position maps directly to the
	 * code sent to the server.
	 */
	private List<String> reasonCodes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_report);
		EBangApplication.getInstance().addActivity(this);
		tag = getIntent().getStringExtra("tag");
		job_text = (EditText) findViewById(R.id.job_text);
		ok_btn = (TextView) findViewById(R.id.ok_btn);
		
		title = (TextView) findViewById(R.id.tv_title);
		backImg = (ImageView) findViewById(R.id.main_ico);
		
		DBSystem db = new DBSystem(this);
		Cursor cursor = db.selectCodeAll();

		while (cursor.moveToNext()) {

			types.add(cursor.getString(cursor.getColumnIndex("type")));

			codes.add(cursor.getString(cursor.getColumnIndex("code")));

			names.add(cursor.getString(cursor.getColumnIndex("name")));

		}
		
		cursor.close();
		db.close();
		reasonCodes = new ArrayList<String>();
		spinner =  (CustomerSpinner)findViewById(R.id.spinner);
		reasonNames.clear();
		reasonCodes.clear();
		
		// Each tag branch uses a different id key ("beReportTaskId", "taskId" or "beReportUserId")
		// and keeps only rows of its own reason type; an unknown tag leaves params null and the
		// spinner empty.
		if ("A".equals(tag)) {// 举报
			title.setText("举报");
			params = new HashMap<String, Object>();
			params.put("beReportTaskId", getIntent().getStringExtra("taskId"));
			for (int i = 0; i < types.size(); i++) {
				if(types.get(i).equals("reportTaskReason")){
					reasonNames.add(names.get(i));
					reasonCodes.add(codes.get(i));
				}
			}
		} else if ("B".equals(tag)) {// 取消任务
			title.setText("取消任务");
			params = new HashMap<String, Object>();
			params.put("taskId", getIntent().getStringExtra("taskId"));
			for (int i = 0; i < types.size(); i++) {
				if(types.get(i).equals("cancelReason")){
					reasonNames.add(names.get(i));
					reasonCodes.add(codes.get(i));
				}
			}

		} else if ("C".equals(tag)) {// 退出任务
			title.setText("退出任务");
			params = new HashMap<String, Object>();
			params.put("taskId", getIntent().getStringExtra("taskId"));
			for (int i = 0; i < types.size(); i++) {
				if(types.get(i).equals("exitReason")){
					reasonNames.add(names.get(i));
					reasonCodes.add(codes.get(i));
				}
			}

		} else if ("D".equals(tag)) {// 举报用户
			title.setText("举报");
			params = new HashMap<String, Object>();
			params.put("beReportUserId", getIntent().getStringExtra("userId"));
			for (int i = 0; i < types.size(); i++) {
				if(types.get(i).equals("reportUserReason")){
					reasonNames.add(names.get(i));
					reasonCodes.add(codes.get(i));
				}
			}

		}
		// 按原因代码首字符对原因排序
		int count = reasonCodes.size();
		// Exchange sort on the first character of each code, moving the matching name with it. For
		// codes ["2x","1y"], position 0 has byte '2' > '1', so both lists swap to ["1y","2x"]. The
		// remove/add order keeps indexes right because i < j: inserting at j before removing i
		// means the removal shifts the copy back into place.
		for (int i = 0; i < count - 1; i++) {
			for (int j = i + 1; j < count; j++) {
				if (getAsc(reasonCodes.get(i).substring(0, 1)) > getAsc(reasonCodes
						.get(j).substring(0, 1))) {
					String key = reasonCodes.get(j);
					String value = reasonNames.get(j);

					reasonCodes.remove(j);
					reasonNames.remove(j);

					reasonCodes.add(j, reasonCodes.get(i));
					reasonNames.add(j, reasonNames.get(i));

					reasonNames.remove(i);
					reasonCodes.remove(i);

					reasonCodes.add(i, key);
					reasonNames.add(i, value);
				}
			}
		}		
		spinner.setList(reasonNames);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,reasonNames);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// reason stays null until an item is selected, which onClick checks before
				// sending.
				reason=reasonCodes.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ok_btn.setOnClickListener(this);
		backImg.setOnClickListener(this);
	}
	
	/**
	 * Returns the first byte of the string in the platform default charset. For an ASCII character
	 * this is its code, so "1" gives 49. Java bytes are signed, so a first character that encodes
	 * to a byte of 0x80 or more gives a negative value and sorts before ASCII codes.
	 */
	public static int getAsc(String text)  
	{  
	    byte[] bytes = text.getBytes();  
	    return bytes[0];  
	}
	
	@Override  
    protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent. onCreate has already read tag and
        // the ids.
        setIntent(intent);
    } 

	@Override
	public void onClick(View v) {
		// MyUtil.isFastClick decides whether this click is ignored, so repeated taps do not send
		// the request twice.
		if(!MyUtil.isFastClick()){
		switch (v.getId()) {
		case R.id.main_ico:
			finish();
			break;
			
		case R.id.ok_btn:
			
			// Blank or whitespace-only text is not sent; only the trimmed text is stored.
			if (!TextUtils.isEmpty(job_text.getText().toString().trim())) {
				params.put("reasonText", job_text.getText().toString().trim());
			}
			if (TextUtils.isEmpty(reason)) {
				AbToastUtil.showToast(abApplication, "请选择原因");
				break;
			}
			// Report and user-report both post to reportUrl but use different reason keys. Cancel
			// and exit share "reasonCode" but post to different URLs.
			if ("A".equals(tag)) {
				params.put("taskReasonCode", reason);
				httpRequest(params, reportUrl);
			}
			if ("B".equals(tag)) {
				params.put("reasonCode", reason);
				httpRequest(params, cancelTaskUrl);
			}
			if ("C".equals(tag)) {
				params.put("reasonCode", reason);
				httpRequest(params, dropUrl);
			}
			if ("D".equals(tag)) {
				params.put("userReasonCode", reason);
				httpRequest(params, reportUrl);
			}
		default:
			break;
		}
		}
	}

	// 向服务器发送请求，带提示框
	private void httpRequest(final Map<String, Object> parameterList, final String url) {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				// get fetches the response and update handles it. An exception becomes a null
				// result, which update reports as a server timeout.
				try {
					AbDialogUtil.showProgressDialog(ReportActivtiy.this, 0,
							"正在提交...");
					returnStr = HttpUtil.webRequest(parameterList,
							url, ReportActivtiy.this);
				} catch (Exception e) {
					returnStr = null;
				}
			}
			@Override
			public void update() {
				AbDialogUtil.removeDialog(ReportActivtiy.this);
				if (returnStr != null) {
					// 举报
					if (reportUrl.equals(url)) {
						allResMsg = JSON.parseObject(returnStr, AllResMsgVo.class);
						if (MyUtil.getRequest(returnStr, ReportActivtiy.this)) {
							AbToastUtil.showToast(ReportActivtiy.this, "提交成功");
							finish();
						}

					}
					if (url.equals(cancelTaskUrl)) {
						allResMsg = JSON.parseObject(returnStr, AllResMsgVo.class);
						if (MyUtil.getRequest(returnStr, ReportActivtiy.this)) {
							AbToastUtil.showToast(ReportActivtiy.this, "已取消");
							// Success on cancel or exit sets the application's success flag and
							// calls myExit. Cancel then also opens MainActivity.
							EBangApplication.getInstance().setSuccess(true);
							myExit();
							Intent intent = new Intent(ReportActivtiy.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					}
					if (url.equals(dropUrl)) {
						allResMsg = JSON.parseObject(returnStr, AllResMsgVo.class);
						if (MyUtil.getRequest(returnStr, ReportActivtiy.this)) {
							AbToastUtil.showToast(ReportActivtiy.this, "已退出");
							EBangApplication.getInstance().setSuccess(true);
							myExit();
							finish();
						}
					}
				} else {
					// 服务器无返回时的提示信息
					Toast.makeText(ReportActivtiy.this, "访问服务器超时",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mAbTask.execute(item);
	}

	protected void myExit() {
		// Sends a broadcast with action "FINISH" for any registered receivers, then finishes this
		// activity through the superclass.
		Intent intent = new Intent();
		intent.setAction("FINISH");
		sendBroadcast(intent);
		super.finish();
	}
	/**
	 * 
	 * 隐藏键盘
	 */
	private void HideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN, so the keyboard closes once when a touch starts, not on
		// every move event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 
	 * 判断是否隐藏
	 * 
	 * @param v
	 * @param ev
	 * @return
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		boolean hideInput = false;
        // Only an EditText with focus counts. Its window location plus its size gives its bounds,
        // for example left 20, top 100, width 300 and height 50 give x 20–320 and y 100–150. A
        // touch at (10,120) is outside, so the keyboard is hidden. The comparisons are strict, so
        // a touch exactly on an edge also counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = new int[2];
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (!(ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom)) {
                // 点击输入框外部区域时隐藏键盘
                hideInput = true;
            }
		}
		return hideInput;
	}
}
