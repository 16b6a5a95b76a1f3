/*
 * Shows a list of nearby users, received as a serialized list under the "pepole" extra, in a
 * window that spans the full display width and half its height. Tapping a row opens OtherActivity
 * for that row's user and waits for its result. When that activity returns result code 1018, its
 * userId, userName and sex extras are copied into a new result for this screen's caller, and this
 * screen closes.
 */
package ren.ebang.ui.viewall.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ren.ebang.R;
import ren.ebang.model.user.NearbayUserVo;
import ren.ebang.ui.adapters.PeopleAdapters;
import ren.ebang.ui.usermanage.other.OtherActivity;

public class PeopleDlg extends Activity
{
	private LinearLayout rootLayout;
	private ListView digListview;
	private List<NearbayUserVo> userList;
	private PeopleAdapters adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_dlg);
		Intent intent = getIntent();
		rootLayout = (LinearLayout) this.findViewById(R.id.wx_mian);
		WindowManager wm = this.getWindowManager();
		int allWidth = wm.getDefaultDisplay().getWidth();
		int allHeight = wm.getDefaultDisplay().getHeight();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// For example, a 1080 by 1920 display gives a root layout of 1080 by 960.
		lp.width = allWidth;
		lp.height = allHeight / 2;
		rootLayout.setLayoutParams(lp);
		// list 里面是要展示的item对应的数据bean
		userList = (List<NearbayUserVo>) intent.getSerializableExtra("pepole");
		digListview = (ListView) this.findViewById(R.id.dig_listview);
		adapter = new PeopleAdapters(this, userList, digListview);
		digListview.setAdapter(adapter);
		digListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TextView name = (TextView) view.findViewById(R.id.item_name);
				Intent intent = new Intent(PeopleDlg.this, OtherActivity.class);
				// The user id is read from the tag on the row's name view rather than from
				// userList; String.valueOf turns a missing tag into the text "null".
				intent.putExtra("userId", String.valueOf(name.getTag()));
				intent.putExtra("type", String.valueOf(1));
				intent.putExtra("people", "people");
				intent.putExtra("nearby", "nearby");
				startActivityForResult(intent, 1018);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Tests the result code, not the request code, so any result carrying 1018 is forwarded.
		if (resultCode == 1018)
		{
			Intent intent = new Intent();
			intent.putExtra("userId", data.getStringExtra("userId"));
			intent.putExtra("userName", data.getStringExtra("userName"));
			intent.putExtra("sex", data.getStringExtra("sex"));	
			
			setResult(1018, intent);
			finish();
		}
	}
}
