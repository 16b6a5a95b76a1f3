/*
 * Lists voice task entries received as a parcelable list under the "all" extra, after removing
 * entries whose task id repeats. A tap goes one of three ways. If the application's landTab flag
 * is set, it opens MyAssigmentDetailsActivity when the row's user id matches the cached user, or
 * TaskDetailActivity otherwise, passing the task id stored as a tag on the row's name view. If the
 * flag is not set, it opens EntryActivity. The back icon finishes the screen, and so does any
 * pause.
 */
package ren.ebang.ui.voice;

import android.app.Activity;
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

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.PlayVoiceData;
import ren.ebang.ui.adapters.VoiceAdapter;
import ren.ebang.ui.task.MyAssigmentDetailsActivity;
import ren.ebang.ui.task.TaskDetailActivity;
import ren.ebang.ui.usermanage.EntryActivity;

public class AllHistoryActivity extends AbActivity implements View.OnClickListener{
	private Activity mActivity;
	private TextView titleText;
	private ImageView returnImg;
	private List<PlayVoiceData> voiceDatas;
	private ListView listView;
	private VoiceAdapter myAdapter = null;
	private String mUserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBangApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_job_hunt_two);
		voiceDatas = new ArrayList<PlayVoiceData>();
		// The list from the extras replaces the empty one, and removeDuplicateTasks then edits it in place.
		// The adapter therefore sees the de-duplicated list.
		voiceDatas = getIntent().getExtras().getParcelableArrayList("all");
		removeDuplicateTasks(voiceDatas);
		mActivity = this;
		titleText = (TextView)findViewById(R.id.tv_title);
		returnImg = (ImageView)findViewById(R.id.main_ico);
		listView = (ListView)findViewById(R.id.item_view);
		
		titleText.setText("全部");
		returnImg.setOnClickListener(this);
		init();
	}
	
	private void init() {
		myAdapter = new VoiceAdapter(mActivity, voiceDatas,
				R.layout.item_home_task, new int[] { R.id.member_head,
						R.id.title, R.id.fee, R.id.distance_text,
						R.id.synopsis, R.id.sex_img, R.id.name_text,
						R.id.time_text, R.id.authentication_img }, listView);
		listView.setAdapter(myAdapter);
		listView.setDivider(null);
		listView.setBackgroundColor(0xffebebeb);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Prefixing with "" turns the user id into a String so it can be compared with the
				// cached user's id.
				mUserId = "" + voiceDatas.get(position).getUserId();
				TextView name = (TextView) view.findViewById(R.id.name_text);
				if(EBangApplication.getInstance().landTab){
					if(mUserId.equals(EBangApplication.getInstance().getCacheLand().getUserId())){
						Intent intent = new Intent(mActivity, MyAssigmentDetailsActivity.class);
						intent.putExtra("taskId", "" + name.getTag());
						mActivity.startActivity(intent);
					}else{
						Intent intent = new Intent(mActivity, TaskDetailActivity.class);
						intent.putExtra("taskId", "" + name.getTag());
						mActivity.startActivity(intent);
					}
				}else{
					mActivity.startActivity(new Intent(mActivity, EntryActivity.class));
				}
			}

		});

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause closes this list whenever a detail or entry screen opens from
		// it, so going back from there does not return here.
		finish();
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
	
	// 去掉taskId重复的条目
	private void removeDuplicateTasks(List<PlayVoiceData> list){
		// Each entry i is compared with every other position j, and j is removed on a match. For
		// task ids [A, A, B]: at i=0, j=1 matches and is removed, leaving [A, B].
		for(int i = 0;i<list.size();i++){
			for(int j = 0;j<list.size();j++){
				if(i!=j&&list.get(i).getTaskId().equals(list.get(j).getTaskId())){
					list.remove(j);
				}
			}
		}
	}
}
