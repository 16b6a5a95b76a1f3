/*
 * Shows a titled list for one tag category, with the title taken from the "classify" intent extra.
 * The list is a JobHuntTwoListAdapter over a list that starts empty. Row clicks do nothing, and
 * the top icon closes the screen.
 */
package ren.ebang.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.adapters.JobHuntTwoListAdapter;

/**
 * 功能:标签二级分类
 */
public class LabelSelectTwoActivity extends Activity implements View.OnClickListener {
    private TextView tv_title;
    private ImageView main_ico;
    private ListView mListView;
    private List<Map<String, Object>> mListData = null;
    private JobHuntTwoListAdapter myListViewAdapter = null;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_hunt_two);
        EBangApplication.getInstance().addActivity(this);
        intent = getIntent();
        main_ico = (ImageView) findViewById(R.id.main_ico);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mListView = (ListView) findViewById(R.id.item_view);
        tv_title.setText(intent.getStringExtra("classify"));
        mListData = new ArrayList<Map<String, Object>>();
        // The adapter gets the ListView itself as well as mListData, the list it displays.
        myListViewAdapter = new JobHuntTwoListAdapter(this, mListData,
                R.layout.item_job_home, new int[]{R.id.item_img,
                R.id.item_title}, mListView);
        mListView.setAdapter(myListViewAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        main_ico.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // onClick ignores which view was clicked; only main_ico is registered, so it acts as the
        // back button.
        this.finish();
    }

}
