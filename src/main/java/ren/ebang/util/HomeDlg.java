/*
 * Shows the tasks passed in the "task" extra in a list panel that is half the screen high, and
 * opens a task's detail page when a row is tapped. When the detail page returns any result other
 * than cancel, that result goes straight back to this activity's caller and this activity closes.
 * A cancelled detail page leaves the list open.
 */
package ren.ebang.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.AssignmentDataVo;
import ren.ebang.ui.adapters.NewHomeTaskListAdapter;
import ren.ebang.ui.task.TaskDetailActivity;

/**
 * 地图上一个标记下的多个任务
 */
public class HomeDlg extends Activity {

	private List<AssignmentDataVo> taskList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_dlg_task);
		LinearLayout main = (LinearLayout) findViewById(R.id.wx_mian);
		// These are the full display size in pixels. The panel takes the full width and half the
		// height, e.g. 1080x1920 gives 1080x960.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height / 2);
		main.setLayoutParams(lp);
		taskList = (List<AssignmentDataVo>) getIntent().getSerializableExtra("task");
		ListView listView = (ListView) findViewById(R.id.dig_listview);
		listView.setAdapter(new NewHomeTaskListAdapter(this, taskList, R.layout.item_home_task,
				new int[] { R.id.member_head, R.id.title, R.id.fee, R.id.distance_text,
						R.id.synopsis, R.id.sex_img, R.id.name_text, R.id.time_text,
						R.id.authentication_img, R.id.tag }, listView));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The throttle timestamp is shared with every other caller of MyUtil.isFastClick.
				// A tap within 500 ms of any such click elsewhere is ignored.
				if (MyUtil.isFastClick()) {
					return;
				}
				AssignmentDataVo task = taskList.get(position);
				Intent intent = new Intent(HomeDlg.this, TaskDetailActivity.class);
				intent.putExtra("taskId", String.valueOf(task.getTaskId()));
				// The detail page gets "my" only when the logged-in user id equals the task
				// owner's id as text. A null user id always gives "other".
				String myId = EBangApplication.getInstance().getCacheLand().getUserId();
				intent.putExtra("type", myId != null && myId.equals(String.valueOf(task.getUserId()))
						? "my" : "other");
				// The request code is not checked in onActivityResult, so every result is handled
				// the same way.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页带回的结果交给打开本对话框的页面
		if (resultCode != RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		}
	}
}
