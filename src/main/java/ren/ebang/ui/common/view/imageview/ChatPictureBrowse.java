/*
 * Shows a swipeable, full-screen gallery of chat pictures. The launching intent supplies the list
 * of addresses "urls" and the index "ID" of the page to open first. One centered ImageView is
 * built per address, and both lists are handed to ViewPagerAdapter. The pager then opens at the
 * requested index, and the back icon closes the screen.
 */
package ren.ebang.ui.common.view.imageview;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ab.activity.AbActivity;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.R;

/**
 * 聊天大图浏览
 *
 */
public class ChatPictureBrowse extends AbActivity {
	
	/*图片翻页视图*/
	private ViewPager viewPager;
	/*页面适配器*/
	private ViewPagerAdapter adapter;
	/*返回按钮*/
	private ImageView backBtn;
	/*视图页表-ImageView*/
	private List<ImageView> imageViews;
	/*图片地址列表—String*/
	List<String> urls;
	/*当前页ID*/
	private int nowPage;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.sliding_play);	
		// Page to open first; this is 0 when the intent carries no "ID" extra.
		nowPage = getIntent().getIntExtra("ID",0);
		// The loop below calls size() on this list, so the launching intent must supply "urls".
		urls = getIntent().getStringArrayListExtra("urls");	
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		backBtn = (ImageView) findViewById(R.id.main_ico);
		// One view is built per address, in the same order, so page i shows urls entry i.
		imageViews = new ArrayList<ImageView>();	
		// 为每个图片地址创建一个视图
		for (int i = 0; i < urls.size(); i++) {			
			ImageView imageView = new ImageView(this);          
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(params);
			// CENTER_INSIDE shrinks large pictures to fit but never enlarges small ones.
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);			
			imageViews.add(imageView);
		}		
		adapter = new ViewPagerAdapter(this,imageViews,urls);
		viewPager.setAdapter(adapter);	
		// Comes after setAdapter, because the pager needs its pages before it can move to one.
		viewPager.setCurrentItem(nowPage);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing this screen returns to whichever screen launched it.
				finish();
			}
		});	
	}

}
