/*
 * Shows friend search results, one row per FriendsVo: a round avatar loaded through Universal
 * Image Loader, the user id, and a nickname shortened for display. The constructor builds one
 * DisplayImageOptions that every getView reuses, and viewId gives three view ids in the order
 * avatar, name, id.
 */
package ren.ebang.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.model.task.FriendsVo;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.ui.common.timepicker.util.TextUtil;
import ren.ebang.util.listener.AnimateFirstDisplayListener;

public class SearchFriendsAdapter extends BaseAdapter{

	private List<FriendsVo> dataList;
	private int resourceLayout;
	private int[] viewId;
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * ImageLoader.getInstance returns the process-wide loader, which must already be initialised
	 * with a configuration before displayImage runs.
	 */
	ImageLoader imageLoader = null;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions imgOptions;

	/**
	 * @param context
	 *            上下文
	 * @param data
	 *            数据项
	 * @param resourceLayout
	 *            布局文件的资源
	 * @param viewId
	 *            布局文件属性
	 */
	public SearchFriendsAdapter(Activity context, List<FriendsVo> data, int resourceLayout,
			int[] viewId) {
		this.dataList = data;
		this.resourceLayout = resourceLayout;
		this.viewId = viewId;
		this.context=context;
		this.inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	
		// While loading, icon_loading is shown; an empty URI shows icon_error and a failed load
		// shows icon_empty. Images are cached in memory and on disk, and RGB_565 uses 2 bytes per
		// pixel instead of the 4 of ARGB_8888 by dropping alpha.
		imgOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_loading).showImageForEmptyUri(R.drawable.icon_error)
				.showImageOnFail(R.drawable.icon_empty)
				.cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(
						new SimpleBitmapDisplayer())
				.build();
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}


	public Object getItem(int position) {
		return dataList.get(position);
	}


	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = this.inflater.inflate(this.resourceLayout,parent,false);
		}
		final RoundImageView itemsHeadImg=AbViewHolder.get(convertView, viewId[0]);
		TextView itemsName=AbViewHolder.get(convertView, viewId[1]);
		TextView itemsId=AbViewHolder.get(convertView, viewId[2]);
		
		FriendsVo friend=this.dataList.get(position);
	
		// The avatar URL is the application's resource address followed by the thumbnail path, so
		// getHeadImgUrl must be non-null for every friend; the same thumbnail path is read again
		// for the name tag.
		String imageUrl = (EBangApplication
				.getInstance().getResourceAddress() + friend.getHeadImgUrl()
				.getFileThumbUrl());
		imageLoader.displayImage(imageUrl, itemsHeadImg,imgOptions,animateFirstListener);
		// Concatenating with an empty string turns the numeric user id into text.
		itemsId.setText(friend.getUserId()+"");
		
		FriendsDBVo friendsDBVo=new FriendsDBVo();
		List<FriendsDBVo> applyList=new ArrayList<FriendsDBVo>();
		
		friendsDBVo.setUserid(friend.getUserId()+"");
		
		String name=friend.getNickname();
		// Names of 9 or more characters are cut to their first 8 followed by "...". A 10-character
		// name shows 8 characters and the ellipsis. An empty name clears the text of a recycled
		// row; the tag is the avatar either way.
		if(!TextUtil.isEmpty(name)){
			itemsName.setText(name.length() < 9 ? name : name.substring(0,8)+"...");
			itemsName.setTag(friend.getHeadImgUrl().getFileThumbUrl());
		}else{
			itemsName.setText("");
			itemsName.setTag(friend.getHeadImgUrl().getFileThumbUrl());
		}
		friendsDBVo.setUsername(name);
		friendsDBVo.setPortrait(friend.getHeadImgUrl().getFileThumbUrl());
		
		applyList.add(friendsDBVo);
		
		return convertView;
	}
	
}
