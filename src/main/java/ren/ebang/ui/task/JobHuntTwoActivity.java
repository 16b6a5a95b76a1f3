/*
 * Shows the subcategories of the category whose id arrives in the "id" extra and opens the detail
 * screen for the one tapped. Five parallel lists are read from the local database through MyUtil,
 * and the rows whose parent id matches are copied into maps for JobHuntTwoListAdapter. The
 * latitude and longitude extras are only forwarded to JobHuntDetailedActivity, which is started
 * with request code 1004. When it answers with result code 1004, this screen returns the same code
 * and closes, so the chain unwinds toward the caller.
 */
package ren.ebang.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.adapters.JobHuntTwoListAdapter;
import ren.ebang.util.MyUtil;

/**
 * 二级层级界面
 * 
 */
public class JobHuntTwoActivity extends Activity implements View.OnClickListener {

	// 最初分类编号
	private String parentKindId;
	// 返回按钮
	private ImageView returnImg;
	// 返回页面的title
	private TextView titleText;
	private Intent intent;
	// 显示子分类的listView
	private ListView itemViews;
	private List<Map<String, String>> dataList = null;
	private JobHuntTwoListAdapter jobHuntAdapter = null;
	// 经纬度来自上级界面
	private String longitude = null;
	private String latitude = null;
	// 用来在本地的数据库查询相应的分类
	private List<String> kinds = new ArrayList<String>();
	private List<String> codes = new ArrayList<String>();
	private List<String> iconUrls = new ArrayList<String>();
	private List<String> valids = new ArrayList<String>();
	private List<String> parentIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBangApplication.getInstance().addActivity(this);

		this.setContentView(R.layout.activity_job_hunt_two);
		intent = getIntent();
		// 接收上级分类传递的任务分类
		parentKindId = intent.getStringExtra("id");
		// 接收获取的经纬度
		longitude = intent.getStringExtra("longitude");
		latitude = intent.getStringExtra("latitude");

		// 布局初始化
		returnImg = (ImageView) findViewById(R.id.main_ico);
		titleText = (TextView) findViewById(R.id.tv_title);
		itemViews = (ListView) findViewById(R.id.item_view);

		// 设置标题
		titleText.setText(intent.getStringExtra("classify"));

		// 将获取的数据放在listMap中，供显示子分类任务
		dataList = new ArrayList<Map<String, String>>();
		// 初始化，即取出数据库中记录的分类
		MyUtil.getSQLKind(JobHuntTwoActivity.this, kinds);
		MyUtil.getSQLCode(JobHuntTwoActivity.this, codes);
		MyUtil.getSQLIcon(JobHuntTwoActivity.this, iconUrls);
		MyUtil.getSQLValid(JobHuntTwoActivity.this, valids);
		MyUtil.getSQLParentId(JobHuntTwoActivity.this, parentIds);
		// Index i addresses all five lists at once, so they must be equally long and in the same
		// row order, with kinds setting the bound; a shorter list makes get throw
		// IndexOutOfBoundsException. With a null parentKindId, equals never matches and the list
		// is empty.
		for (int i = 0; i < kinds.size(); i++) {
			if (parentIds.get(i).equals(parentKindId)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", codes.get(i));
				map.put("name", kinds.get(i));
				map.put("parentId", parentIds.get(i));
				map.put("icon", iconUrls.get(i));
				map.put("valid", valids.get(i));
				dataList.add(map);
			}
		}

		jobHuntAdapter = new JobHuntTwoListAdapter(this, dataList,
				R.layout.item_job_two, new int[] { R.id.title }, itemViews);
		itemViews.setAdapter(jobHuntAdapter);

		// 去选择具体的任务项了
		itemViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				TextView tx_title = (TextView) view.findViewById(R.id.title);
				// Throws NumberFormatException on a non-numeric tag, before the detail screen is
				// opened.
				Integer.parseInt(tx_title.getTag().toString());
				// 封装数据
				Intent intent = new Intent(JobHuntTwoActivity.this,
						JobHuntDetailedActivity.class);
				intent.putExtra("id", tx_title.getTag().toString());
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				startActivityForResult(intent, 1004);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// 为界面的返回按钮设置监听事件
		returnImg.setOnClickListener(this);
	}

	/**
	 * 返回键的监听事件
	 */
	@Override
	public void onClick(View v) {
		// Any registered view closes the screen; only the back icon is registered.
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes leave this list open for another choice.
		if (resultCode == 1004) {
			setResult(1004, new Intent());
			finish();
		}
	}

}
