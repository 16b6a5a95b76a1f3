/*
 * Fills each row of a task history list from a HistoryTaskVo, choosing the action buttons, image
 * and status text from the task's numeric status and the published flag. getView maps the task's
 * kind id to a display name through parallel lists filled by MyUtil, and for published tasks to an
 * icon as well. It then sets the row's click handlers: the two cancel buttons open ReportActivtiy,
 * comment opens EvaluationActivity, and confirm finish and remind finish go through httpRequest.
 * httpRequest and its listener share returnStr, allRes and taskIdOK as fields, so the result
 * handler reads whatever those fields hold when it runs.
 */
package ren.ebang.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewHolder;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.AllResMsgVo;
import ren.ebang.model.task.HistoryTaskVo;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.ui.usermanage.EvaluationActivity;
import ren.ebang.ui.usermanage.im.activity.ReportActivtiy;
import ren.ebang.util.MyUtil;

/**
 * Binds a user's task history rows. The layout must contain sixteen views whose ids are passed in
 * viewId in the fixed order read by getView. The published flag switches between tasks the user
 * published and tasks the user joined.
 */
public class PublishAssignmentAdapter extends BaseAdapter {
	private List<HistoryTaskVo> list;
	private int resourceLayout;
	private int[] viewId; 
	private LayoutInflater inflater;
	private Activity context;
	private boolean published;
	boolean doubleClick = true;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            数据项
	 * @param resourceLayout
	 *            布局文件的资源
	 * @param viewId
	 *            布局文件属性
	 * @param published
	 *            true 我发布的任务详情；false 我参与的任务详情
	 */
	public PublishAssignmentAdapter(Activity context, List<HistoryTaskVo> list,
			int resourceLayout, int[] viewId, boolean published) {
		this.context = context;
		this.list = list;
		this.resourceLayout = resourceLayout;
		this.viewId = viewId;
		this.published = published;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list yields zero rows; getItem and getView index list directly, so it must be
	 * non-null whenever the count is positive.
	 */
	public int getCount() {
        return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {

		return 0;
	}

	LinearLayout itemsLinear;
	LinearLayout itemsFeeLinear;
	ImageView itemsOk;
	/**
	 * Each of these position fields records the row whose button was last clicked, and that click
	 * handler then reads the task at that position from list.
	 */
	private int cancelTaskPosition;
	private int okFinishPosition;
	private int cancelHelpPosition;
	private int remindFinishPosition;
	private int commentPosition;
	/**
	 * Raw response body, written by the task item's get and parsed by its update.
	 */
	private String returnStr;
	/**
	 * Parsed again from the current row's status string on every getView; a non-numeric status
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	private int taskStatus;
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a missing convertView is inflated; a recycled one keeps its earlier text and
			// visibility until the code below overwrites them.
			convertView = this.inflater.inflate(this.resourceLayout, parent,
					false);
		}
		
		// By behaviour below, viewId[5] is the image shown for status 9, viewId[14] the image
		// shown for status 2, and viewId[15] the layout hidden for statuses 2 and 9.
		final TextView itemsType = AbViewHolder.get(convertView,
				viewId[0]);
		final TextView itemsTime = AbViewHolder.get(convertView,
				viewId[1]);
		final RoundImageView itemsImg = AbViewHolder.get(convertView,
				viewId[2]);
		TextView itemsSynopsis = AbViewHolder.get(convertView,
				viewId[3]);
		TextView itemsGratuity = AbViewHolder.get(convertView,
				viewId[4]);
		itemsOk = AbViewHolder.get(convertView, viewId[5]);
		TextView itemsDay = AbViewHolder.get(convertView, viewId[6]);
		TextView cancelTask=AbViewHolder.get(convertView,viewId[7]);
		TextView okFinish=AbViewHolder.get(convertView,viewId[8]);
		itemsLinear=AbViewHolder.get(convertView,viewId[9]);
		itemsFeeLinear=AbViewHolder.get(convertView,viewId[10]);
		final TextView cancelHelp=AbViewHolder.get(convertView,viewId[11]);
		final TextView remindFinish=AbViewHolder.get(convertView,viewId[12]);
		final TextView comment=AbViewHolder.get(convertView,viewId[13]);
		final ImageView cancel=AbViewHolder.get(convertView,viewId[14]);
		final LinearLayout gratuity=AbViewHolder.get(convertView,viewId[15]);
		
		final HistoryTaskVo task = this.list.get(position);
		List<String> kinds = new ArrayList<String>();
		List<String> codes = new ArrayList<String>();
		// The two lists are read together by index: codes.get(i) is parsed to an int and compared
		// with the task's kind id, and on a match kinds.get(i) becomes the label, so a code at
		// index 3 equal to the kind id selects the name at index 3. The loop does not stop, so the
		// last match wins.
		MyUtil.getSQLKind(context, kinds);
		MyUtil.getSQLCode(context, codes);
		for (int i = 0; i < kinds.size(); i++) {
			if(Integer.parseInt(codes.get(i))==task.getKindId()){
				itemsType.setText(kinds.get(i));
				itemsType.setTag(task.getTaskId());
			}
		}
		itemsSynopsis.setText(task.getDescText());
		// intValue drops any fractional part, so a fee of 12.5 shows as ￥12.
		itemsGratuity.setText("￥"+task.getFee().intValue());
		itemsDay.setText(MyUtil.getTime(task.getCreateTime()));
		// The comment button depends only on isCanEvaluate, not on the status switch below.
		if(task.isCanEvaluate()){
			comment.setVisibility(View.VISIBLE);
		}else{
			comment.setVisibility(View.GONE);
		}
		
		taskStatus=Integer.parseInt(task.getTaskStatus());
		if (published) {
			List<String> icons = new ArrayList<String>();
			// icons is read in the same order as kinds and codes, so the same index selects the
			// icon for the task's kind.
			MyUtil.getSQLIcon(context, icons);
			for (int i = 0; i < kinds.size(); i++) {

				if(Integer.parseInt(codes.get(i))==task.getKindId()){
					// The icon path at the matching index is appended to the application's
					// resource address.
					MyUtil.loadBitmap(
						EBangApplication.getInstance()
							.getResourceAddress()
							+ icons.get(i), itemsImg,context);
				}
			}
			// Statuses 0 and 1 keep the fee block and the cancel button, and 1 adds confirm
			// finish. Statuses 2 and 9 hide the fee block and show the end time under different
			// labels. Any other status changes neither visibility nor time text.
			switch (taskStatus) {
			case 0:
				cancelTask.setVisibility(View.VISIBLE);
				okFinish.setVisibility(View.GONE);
				cancelHelp.setVisibility(View.GONE);
				remindFinish.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				itemsOk.setVisibility(View.GONE);
				gratuity.setVisibility(View.VISIBLE);
				
			
				// With no members yet, getRemainingTime is formatted by MyUtil.getTime; otherwise
				// the text counts members still needed, e.g. needMembers 5 and memberCount 2 give
				// 剩余3人开始任务.
				if (task.getMemberCount()==0) {
					itemsTime
							.setText(MyUtil.getTime(Long.valueOf(task.getRemainingTime())));
				} else {
					itemsTime.setText("剩余"
							+ (task.getNeedMembers() - task.getMemberCount()) + "人开始任务");
				}
				break;
			case 1:
				cancelTask.setVisibility(View.VISIBLE);
				okFinish.setVisibility(View.VISIBLE);
				cancelHelp.setVisibility(View.GONE);
				remindFinish.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				itemsOk.setVisibility(View.GONE);
				gratuity.setVisibility(View.VISIBLE);
				itemsTime.setText("进行中");
				
				break;
			case 2:
				cancelTask.setVisibility(View.GONE);
				okFinish.setVisibility(View.GONE);
				cancelHelp.setVisibility(View.GONE);
				remindFinish.setVisibility(View.GONE);
				cancel.setVisibility(View.VISIBLE);
				itemsOk.setVisibility(View.GONE);
				gratuity.setVisibility(View.GONE);
				itemsTime.setText("取消时间:"+MyUtil.getTime(task.getEndTime()));
				break;
			case 9:
				cancelTask.setVisibility(View.GONE);
				okFinish.setVisibility(View.GONE);
				cancelHelp.setVisibility(View.GONE);
				remindFinish.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				itemsOk.setVisibility(View.VISIBLE);
				gratuity.setVisibility(View.GONE);
				itemsTime.setText("结束时间:"+MyUtil.getTime(task.getEndTime()));
				break;

			default:
				break;
			}
		} else {
			// Joined tasks show the task's head-image thumbnail instead of a kind icon, loaded
			// only when getHeadImgUrl is non-null.
			if (task.getHeadImgUrl() != null) {
				MyUtil.imgLoading(itemsImg,EBangApplication.getInstance()
								.getResourceAddress()
								+ task.getHeadImgUrl()
								.getFileThumbUrl(),context);
			}
			// Unlike the published branch, status 0 always shows the count of members still
			// needed. The row offers cancel help, and remind finish at status 1, instead of cancel
			// task or confirm finish.
			switch (taskStatus) {
			case 0:
				cancelTask.setVisibility(View.GONE);
				okFinish.setVisibility(View.GONE);
				cancelHelp.setVisibility(View.VISIBLE);
				remindFinish.setVisibility(View.GONE);
				itemsOk.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				gratuity.setVisibility(View.VISIBLE);
				itemsTime.setText("剩余"
						+ (task.getNeedMembers() - task.getMemberCount()) + "人开始任务");

				break;
			case 1:
				cancelTask.setVisibility(View.GONE);
				okFinish.setVisibility(View.GONE);
				cancelHelp.setVisibility(View.VISIBLE);
				remindFinish.setVisibility(View.VISIBLE);
				itemsOk.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				gratuity.setVisibility(View.VISIBLE);
				itemsTime.setText("进行中");

				break;
			case 2:
				cancelTask.setVisibility(View.GONE);
				okFinish.setVisibility(View.GONE);
				cancelHelp.setVisibility(View.GONE);
				remindFinish.setVisibility(View.GONE);
				itemsOk.setVisibility(View.GONE);
				cancel.setVisibility(View.VISIBLE);
				gratuity.setVisibility(View.GONE);
				itemsTime.setText("取消时间:"+MyUtil.getTime(task.getEndTime()));
				break;
			case 9:
				cancelTask.setVisibility(View.GONE);
				okFinish.setVisibility(View.GONE);
				cancelHelp.setVisibility(View.GONE);
				remindFinish.setVisibility(View.GONE);
				itemsOk.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.GONE);
				gratuity.setVisibility(View.GONE);
				itemsTime.setText("结束时间:"+MyUtil.getTime(task.getEndTime()));
				break;
			default:
				break;
			}

		}
		// setOnClickListener replaces any listener a recycled view held, so each click acts on the
		// position bound in this call. Tag B separates this launch of ReportActivtiy from the
		// cancel-help launch with tag C.
		cancelTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelTaskPosition=position;
				String taskId=list.get(cancelTaskPosition).getTaskId()+"";
				Intent intent=new Intent(context,ReportActivtiy.class);
				intent.putExtra("taskId",taskId);
				intent.putExtra("tag", "B");
				context.startActivity(intent);
			}
		});
		okFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okFinishPosition=position;
				// taskIdOK is a field because the finish branch of httpRequest's handler passes it
				// to EvaluationActivity after a successful response; the progress dialog shown
				// here is removed only in that branch.
				taskIdOK=list.get(okFinishPosition).getTaskId()+"";
				Map<String,String> parameterList=new HashMap<String, String>();
				parameterList.put("taskId", taskIdOK);
				AbDialogUtil.showProgressDialog(context, 0, "正在提交...");
				httpRequest(parameterList, finishUrl);
			}
		});
		cancelHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelHelpPosition=position;
				String taskId=list.get(cancelHelpPosition).getTaskId()+"";
				Intent intent=new Intent(context,ReportActivtiy.class);
				intent.putExtra("taskId",taskId);
				intent.putExtra("tag", "C");
				context.startActivity(intent);
			}
		});
		// Remind finish shows no progress dialog, and its only result is a toast.
		remindFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remindFinishPosition=position;
				String taskId=list.get(remindFinishPosition).getTaskId()+"";
				Map<String,String> parameterMap=new HashMap<String, String>();
				parameterMap.put("taskId", taskId);
				httpRequest(parameterMap, remindFinishUrl);
			}
		});
		
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentPosition=position;
				String taskId=list.get(commentPosition).getTaskId()+"";
				Intent intent=new Intent(context,EvaluationActivity.class);
				intent.putExtra("taskId", taskId);
				// 评价页面的请求码
				context.startActivityForResult(intent, 1021);
			}
		});
		
		return convertView;
	}
	
	private String taskIdOK = null;
	/**
	 * httpRequest's handler tells requests apart by comparing its url with these two strings, so a
	 * url equal to neither gets no handling.
	 */
	private String finishUrl="https://api.service.example/api/task/end";
	private String remindFinishUrl="https://api.service.example/api/task/remindFinish";
	private AllResMsgVo allRes;
	
	private void httpRequest(final Map<String, String> parameterList,
			final String url) {
		// The item's get sends the request through HttpUtil.webRequest and stores the body in
		// returnStr. update then parses it as AllResMsgVo, where status "0" means success: a
		// remind request shows a confirmation toast, and a finish request closes the dialog and
		// opens EvaluationActivity with request code 1021. Any other status shows the response's
		// msg as a toast.
		AbTask mAbTask=new AbTask();
		AbTaskItem item=new AbTaskItem();
		item.setListener(new AbTaskListener() {
			
			@Override
			public void update() {
				if(url.equals(remindFinishUrl)){
					allRes=JSON.parseObject(returnStr, AllResMsgVo.class);
					if ("0".equals(allRes.getStatus())) {
						AbToastUtil.showToast(context, "提醒通知已发出");
					} else {
						AbToastUtil.showToast(context, allRes.getMsg());
					}
				}
				if(url.equals(finishUrl)){
					allRes=JSON.parseObject(returnStr, AllResMsgVo.class);
					AbDialogUtil.removeDialog(context);
					if ("0".equals(allRes.getStatus())) {	
						//评价
						Intent intent=new Intent(context,EvaluationActivity.class);
						intent.putExtra("taskId", taskIdOK);
						context.startActivityForResult(intent,1021);
					}else{
						AbToastUtil.showToast(context,allRes.getMsg());
					}
				}
			}
			
			@Override
			public void get() {
				returnStr=HttpUtil.webRequest(parameterList, url, context);
				
			}
		});
		mAbTask.execute(item);
	}

}
