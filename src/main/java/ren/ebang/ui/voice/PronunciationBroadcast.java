/*
 * Screen that polls for nearby tasks once a minute, reads each newly seen task aloud through the
 * platform TextToSpeech engine and lists it at the top. Each poll uses the application's cached
 * location, or starts a one-shot location lookup, then posts the coordinates to the task endpoint
 * in a background task. The parsed results go through addNew, which drops task ids already heard.
 * Speech requested before the engine is ready waits in pending until onInit. Tapping a row opens
 * it on a map, and the all button passes a copy of the list to the history screen.
 */
package ren.ebang.ui.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.PlayVoiceData;
import ren.ebang.model.task.PlayVoiceVo;
import ren.ebang.util.MyUtil;

/**
 * 语音播报：定时查询附近任务，新任务逐条朗读并列出
 */
public class PronunciationBroadcast extends Activity implements View.OnClickListener,
		TextToSpeech.OnInitListener {
	private static final String TASK_URL = "https://api.service.example/api/task/get";
	/**
	 * 60000 ms between polls; poll reposts itself after each load until onDestroy removes it.
	 */
	private static final long INTERVAL = 60000;

	private final ArrayList<PlayVoiceData> tasks = new ArrayList<PlayVoiceData>();
	/**
	 * Task ids already spoken, kept for the life of the screen, so a task returned again by later
	 * polls is neither read again nor listed twice.
	 */
	private final Set<Long> heard = new HashSet<Long>();
	private final List<String> pending = new ArrayList<String>();
	/**
	 * Maps a kind code to its display name; filled in onCreate from the two MyUtil lists.
	 */
	private final Map<String, String> kinds = new HashMap<String, String>();
	private final Handler handler = new Handler();
	private TextToSpeech tts;
	private boolean ttsReady;
	private LocationClient locClient;
	private TaskAdapter adapter;
	private TextView hintText;
	/**
	 * Set by the task's get step and read by its update step.
	 */
	private String returnStr;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			load();
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice);
		EBangApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.tv_title)).setText("语音播报");
		findViewById(R.id.main_ico).setOnClickListener(this);
		findViewById(R.id.all).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listView);
		View header = LayoutInflater.from(this).inflate(R.layout.play_view_item, listView, false);
		hintText = (TextView) header.findViewById(R.id.hint_text);
		// The header is not selectable, and because the list wraps the adapter around it, the
		// click handler uses getItemAtPosition instead of indexing tasks directly.
		listView.addHeaderView(header, null, false);
		adapter = new TaskAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PlayVoiceData task = (PlayVoiceData) parent.getItemAtPosition(position);
				Intent intent = new Intent(PronunciationBroadcast.this, ShowMapActivity.class);
				// The task's y goes out as latitude and its x as longitude, matching how request
				// fills x and y.
				intent.putExtra("latitude", String.valueOf(task.getY()));
				intent.putExtra("longitude", String.valueOf(task.getX()));
				intent.putExtra("title", place(task));
				startActivity(intent);
			}
		});

		List<String> names = new ArrayList<String>();
		List<String> codes = new ArrayList<String>();
		MyUtil.getSQLKind(this, names);
		MyUtil.getSQLCode(this, codes);
		// Names and codes are paired by index; extra entries in the longer list are ignored.
		for (int i = 0; i < names.size() && i < codes.size(); i++) {
			kinds.put(codes.get(i), names.get(i));
		}
		tts = new TextToSpeech(this, this);
		// The first poll is queued right away without waiting for onInit, so speak may have to
		// hold texts in pending.
		handler.post(poll);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(poll);
		if (locClient != null) {
			locClient.stop();
		}
		tts.stop();
		tts.shutdown();
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		// If initialisation fails, ttsReady stays false and every text passed to speak keeps
		// collecting in pending.
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
			ttsReady = true;
			for (String text : pending) {
				speak(text);
			}
			pending.clear();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_ico:
			finish();
			break;
		case R.id.all:
			Intent intent = new Intent(this, AllHistoryActivity.class);
			// Passing a copy gives the history screen a snapshot of the list as it is now.
			intent.putParcelableArrayListExtra("all", new ArrayList<PlayVoiceData>(tasks));
			startActivity(intent);
			break;
		}
	}

	/**
	 * 有定位时按当前位置查询；没有时先定位一次
	 */
	private void load() {
		BDLocation location = EBangApplication.getLocation();
		if (location != null) {
			request(location);
		} else if (locClient == null) {
			hintText.setText("正在定位...");
			locClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			locClient.setLocOption(option);
			locClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation fix) {
					// Once a fix has been handled, locClient is null and later callbacks do
					// nothing. The first fix is cached in the application, so later polls skip
					// locating.
					if (fix == null || locClient == null) {
						return;
					}
					locClient.stop();
					locClient = null;
					EBangApplication.getInstance().setLocation(fix);
					request(fix);
				}
			});
			locClient.start();
		}
	}

	private void request(BDLocation location) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("area", "");
		params.put("dataModel", "2");
		params.put("page", "0");
		params.put("size", "10");
		params.put("orderBy", "2");
		params.put("x", String.valueOf(location.getLongitude()));
		params.put("y", String.valueOf(location.getLatitude()));
		AbTask task = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				returnStr = HttpUtil.webRequest(params, TASK_URL, PronunciationBroadcast.this);
			}

			@Override
			public void update() {
				// The screen may have closed while the request was running.
				if (isFinishing()) {
					return;
				}
				if (TextUtils.isEmpty(returnStr)) {
					Toast.makeText(PronunciationBroadcast.this, "访问服务器超时", Toast.LENGTH_SHORT).show();
					return;
				}
				PlayVoiceVo vo = JSON.parseObject(returnStr, PlayVoiceVo.class);
				// vo is parsed before MyUtil.getRequest checks the response; only a passing
				// response that has data reaches addNew.
				if (MyUtil.getRequest(returnStr, PronunciationBroadcast.this) && vo.getData() != null) {
					addNew(vo.getData());
				}
			}
		});
		task.execute(item);
	}

	private void addNew(List<PlayVoiceData> data) {
		int added = 0;
		for (PlayVoiceData d : data) {
			if (d.getTaskId() == null || !heard.add(d.getTaskId())) {
				continue;
			}
			// 传给“全部”页时要序列化这些字段
			if (d.getUserId() == null) {
				d.setUserId(0L);
			}
			if (d.getRemainingTime() == null) {
				d.setRemainingTime(0L);
			}
			// Inserting at index added keeps each batch in server order at the top: tasks [A, B]
			// plus new [C, D] becomes [C, D, A, B].
			tasks.add(added++, d);
			speak(describe(d));
		}
		adapter.notifyDataSetChanged();
		// With no tasks at all the empty text shows; with 3 new ones the hint reports 3; otherwise
		// it says there is nothing new.
		hintText.setText(tasks.isEmpty() ? "附近暂时没有任务" : added > 0 ? "为您播报附近的" + added
				+ "个新任务" : "附近暂时没有新任务");
	}

	private void speak(String text) {
		if (ttsReady) {
			// QUEUE_ADD plays texts one after another instead of cutting off the current one; the
			// text's hash serves as the utterance id.
			tts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(text.hashCode()));
		} else {
			pending.add(text);
		}
	}

	private String kind(PlayVoiceData task) {
		String name = kinds.get(String.valueOf(task.getKindId()));
		return name == null ? "任务" : name;
	}

	private static String place(PlayVoiceData task) {
		return !TextUtils.isEmpty(task.getBuildingName()) ? task.getBuildingName()
				: TextUtils.isEmpty(task.getStreetAddress()) ? "" : task.getStreetAddress();
	}

	private static String fee(PlayVoiceData task) {
		// A fee of 5, for example, reads as a 5 yuan reward; zero or less reads as free.
		return task.getFee() > 0 ? "赏金" + task.getFee() + "元" : "免费";
	}

	private static String distance(PlayVoiceData task) {
		// getArea is read as meters: 850 gives 850米 and 1500 gives 1.5公里.
		return task.getArea() < 1000 ? task.getArea() + "米" : String.format(Locale.CHINA, "%.1f公里",
				task.getArea() / 1000f);
	}

	/**
	 * 朗读内容：分类、赏金、描述、地点、距离
	 */
	private String describe(PlayVoiceData task) {
		// Empty description or place parts are left out, so a task with neither reads only its
		// kind, fee and distance.
		StringBuilder sb = new StringBuilder("附近有新任务，").append(kind(task)).append("，").append(fee(task));
		if (!TextUtils.isEmpty(task.getDescText())) {
			sb.append("，").append(task.getDescText());
		}
		if (!TextUtils.isEmpty(place(task))) {
			sb.append("，地点").append(place(task));
		}
		return sb.append("，距您").append(distance(task)).toString();
	}

	/**
	 * Shows tasks in list order, newest batch first; the ListView adds the header row, which is
	 * not counted here.
	 */
	private class TaskAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PronunciationBroadcast.this).inflate(
						R.layout.item_pronunciation_broadcast, parent, false);
			}
			// addNew already set null remaining times to 0, so MyUtil.getTime gets a value for
			// every row.
			PlayVoiceData task = tasks.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(kind(task) + "  " + fee(task));
			((TextView) convertView.findViewById(R.id.synopsis)).setText(task.getDescText());
			((TextView) convertView.findViewById(R.id.address_text)).setText(place(task));
			((TextView) convertView.findViewById(R.id.distance_text)).setText(distance(task));
			((TextView) convertView.findViewById(R.id.time_text)).setText(MyUtil.getTime(task.getRemainingTime()));
			return convertView;
		}
	}
}
