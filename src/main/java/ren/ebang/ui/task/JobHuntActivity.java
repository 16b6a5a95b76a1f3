/*
 * Lists the top-level task categories and returns the one tapped to the caller. MyUtil.getAllKinds
 * fills the row maps, which JobHuntListAdapter binds to the icon and title views, and the click
 * handler reads the category id from the title view's tag. A tap sends back that id and the
 * visible name with result code 1004, and a result code 1012 from a child is passed straight up.
 */
package ren.ebang.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.adapters.JobHuntListAdapter;
import ren.ebang.util.MyUtil;

/**
 * Description: 一级界面(任务分类)
 */
public class JobHuntActivity extends AbActivity implements View.OnClickListener {
	private JobHuntListAdapter jobHuntAdapter = null;
	private List<Map<String, String>> dataList = null;
	private ListView itemListView;
	private TextView titleText;
	private ImageView returnImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBangApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_job_hunt_two);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("任务类别");
		returnImg = (ImageView) findViewById(R.id.main_ico);
		dataList = new ArrayList<Map<String, String>>();
		itemListView = (ListView) findViewById(R.id.item_view);
		MyUtil.getAllKinds(JobHuntActivity.this, dataList, false);
		jobHuntAdapter = new JobHuntListAdapter(this, dataList,
				R.layout.item_job_home, new int[] { R.id.item_img,
						R.id.item_title });

		itemListView.setAdapter(jobHuntAdapter);
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tx_title = (TextView) view.findViewById(R.id.item_title);
				// Parses the tag only to require a decimal integer; a non-numeric tag throws
				// before any result is set.
				Integer.parseInt(tx_title.getTag().toString());
				// 封装数据
				Intent intent = new Intent(JobHuntActivity.this,
						JobHuntTwoActivity.class);
				intent.putExtra("id", tx_title.getTag().toString());
				intent.putExtra("name", tx_title.getText().toString());
				setResult(1004, intent);
				finish();
			}
		});
		returnImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_ico:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code is ignored and this screen stays open.
		if (resultCode == 1012) {
			setResult(1012, new Intent());
			finish();
		}
	}

}
