/*
 * Binds PlayVoiceData items to rows of a list whose layout and child view ids are chosen by the
 * caller. getView reuses a row when the ListView passes one back and looks up each child through
 * AbViewHolder by its slot in viewId. It then fills the row from the item at that position: avatar
 * through MyUtil.loadBitmap, a kind name matched from two MyUtil lookup lists, fee, rounded
 * distance, shortened description with a voice marker, badge, sex icon, nickname and remaining
 * time. The data list is stored as given, so callers change it and then notify the adapter.
 */
package ren.ebang.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.PlayVoiceData;
import ren.ebang.ui.common.timepicker.util.TextUtil;
import ren.ebang.util.MyUtil;

public class VoiceAdapter extends BaseAdapter {
	private Context context;					//运行上下文
	private List<PlayVoiceData> dataList; 		//数据集合
    private LayoutInflater inflater;			//视图容器
    private int resourceLayout;					//布局
    /**
     * Child view ids in a fixed order: image, title, fee, distance, synopsis, sex, name, time,
     * authentication badge; getView reads indexes 0 to 8, so the array needs at least nine
     * entries.
     */
    private int[] viewId;
    ImageLoader imageLoader = null; 			// 图片载入的类
    DisplayImageOptions imgOptions;				// 图片显示参数的设置

    /**
     * 构造器
     * @param context
     * @param dataList
     * @param resource
     * @param viewId
     * @param listView
     */
    public VoiceAdapter(Context context, List<PlayVoiceData> dataList,
            int resource, int[] viewId,ListView listView) {
            this.context = context;
            this.dataList = dataList;
            this.resourceLayout = resource;
            this.viewId = viewId;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The options show a stub while loading, an error drawable for an empty URI and an
            // empty drawable on failure, cache in memory and on disc, and use RGB_565 bitmaps,
            // which take two bytes per pixel instead of four.
            imageLoader = ImageLoader.getInstance();

			// 设置默认图片参数
			imgOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_loading)
					.showImageForEmptyUri(R.drawable.icon_error)
					.showImageOnFail(R.drawable.icon_empty).cacheInMemory(true).cacheOnDisc(true)
					.resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * 获取条目数量
     */
    @Override
    public int getCount() {
            return dataList.size();
    }

    /**
     * 获取条目
     */
    @Override
    public Object getItem(int position) {
            return dataList.get(position);
    }

    /**
     * 获取条目ID
     */
    @Override
    public long getItemId(int position) {
            // The row id is just the position, so an id does not follow its item when the list
            // changes.
            return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /*****  初始化界面控件AbViewHolder来大大简化你的adapter ****/
        if (convertView == null) {
                // attachToRoot is false so the parent's layout params apply while the ListView
                // adds the row itself; a recycled convertView skips inflation.
                convertView = inflater.inflate(resourceLayout, parent,false);
        }

		final ImageView itemsImg = AbViewHolder.get(convertView, viewId[0]);			// 列表样图
		final TextView itemsTitle = AbViewHolder.get(convertView, viewId[1]);			// 标题
		final TextView itemsFee = AbViewHolder.get(convertView, viewId[2]);				// 酬劳
		final TextView itemsDistance = AbViewHolder.get(convertView, viewId[3]);		// 距离
		final TextView itemsSynopsis = AbViewHolder.get(convertView, viewId[4]);		// 概要
		final ImageView itemsSex = AbViewHolder.get(convertView, viewId[5]);			// 性别
		final TextView itemsName = AbViewHolder.get(convertView, viewId[6]);			// 昵称
		final TextView itemsTime = AbViewHolder.get(convertView, viewId[7]);			// 任务的剩余时间
		final ImageView itemsAuthentication = AbViewHolder.get(convertView, viewId[8]);	// 是否认证标志
		
		final PlayVoiceData task = dataList.get(position);		// 数据对象

		//设置自动加载图片url
		String imageUrl = null;
		// A missing head image leaves imageUrl null, and that null is what MyUtil.loadBitmap
		// receives.
		if(task.getHeadImgUrl()!=null){
			imageUrl = EBangApplication.getInstance().getResourceAddress()+task.getHeadImgUrl().getFileThumbUrl();
		}
		MyUtil.loadBitmap(imageUrl, itemsImg, context);

		List<String> kinds = new ArrayList<String>();
		List<String> codes = new ArrayList<String>();
		
        // The loop below pairs kinds.get(i) with codes.get(i), so it relies on both lists being
        // filled in the same order.
        MyUtil.getSQLKind(context, kinds);
        MyUtil.getSQLCode(context, codes);
        
        // Each code is parsed as an int and compared with the item's kind id; if several match,
        // the last name wins, and if none match the title is not set here.
        for (int i = 0; i < kinds.size(); i++) {
			if(Integer.parseInt(codes.get(i)) == task.getKindId()){
				itemsTitle.setText(kinds.get(i));
			}
		}
		
		// A fee of 0 shows the free label; any other value gets the yuan sign, e.g. 15 becomes
		// ￥15.
		itemsFee.setText(task.getFee() == 0 ? "免费" : "￥"+ task.getFee());
		String text = task.getDescText();
		// 实际显示任务距离
		Double area = (double) task.getArea();
		// 设置单位
		if(area != null){
			// Under 1000 the distance is shown in metres, otherwise in kilometres, both rounded
			// up; concatenating a double keeps the decimal, so 850 gives 850.0m and 1500 gives
			// ceil(1.5) = 2.0km.
			itemsDistance.setText(area < 1000 ? Math.ceil(area) + "m" : Math.ceil(area / 1000) + "km");
		}else{
			itemsDistance.setText("0m");
		}
		
		// Text of 26 characters or more is cut to its first 25 plus an ellipsis, so 30 characters
		// show as 28; shorter text is kept, and text TextUtil.isEmpty reports as empty becomes an
		// empty string before the voice marker is added.
		if(!TextUtil.isEmpty(text)){
			// 判断字符串的长度
			if (text.length() >= 26) {
				// 截取字符串的前25位
				text = text.substring(0, 25) + "...";
			} 
		}else{
			text = "";
		}
		
		// 判断是否有语音简介
		if (!TextUtils.isEmpty(task.getDescVoiceUrl())) {
			// 有语音简介
			itemsSynopsis.setText(text+"[语音]");
		} else {
			// 没有语音简介
			itemsSynopsis.setText(text);
		}
		
		// Only the status string "2" shows the badge; every other value hides it with GONE so it
		// takes no space.
		if(task.getAuthStatus().equals("2")){
			itemsAuthentication.setVisibility(View.VISIBLE);
		}else{
			itemsAuthentication.setVisibility(View.GONE);
		}
		
		// Only "M" selects the male icon; any other value gets the female icon.
		if(task.getSex().equals("M")){
			itemsSex.setImageResource(R.drawable.icon_man_tab);
		}else{
			itemsSex.setImageResource(R.drawable.icon_woman_tab);
		}
		
		itemsName.setText(task.getNickname());
		// The task id travels with the row as the name view's tag.
		itemsName.setTag(task.getTaskId());
		itemsTime.setText(MyUtil.getTime(task.getRemainingTime()));
		
        return convertView;
    }
}
