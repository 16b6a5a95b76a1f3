/*
 * Loads one user's profile by the userId intent extra and shows its id, nickname, sex, age and
 * head thumbnail. onCreate binds the views and starts httpRequest, which runs the web call as an
 * AbTask item: get() stores the raw reply in the static returnStr, and update() parses it into
 * UserInfoResponseVo and fills the views.
 */
package ren.ebang.ui.usermanage;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.user.UserInfoResponseVo;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.util.MyUtil;

/**
 * @Description:用户详细信息
 */
public class UserDetailActivity extends AbActivity implements View.OnClickListener{
	
	/**
	 * Static, so every instance shares it; get() writes it and update() reads it for the same
	 * task.
	 */
	static String returnStr;							//返回的字符串
	private String getUserDetailUrl = "https://api.service.example/api/user/get";
	private TextView title,e_bang_id,nickname,sex,user_age;
	private ImageView goBack;
	private RoundImageView headImg;
	private Map<String, Object> params;  				//服务器的参数
	private UserInfoResponseVo userDetail;				//返回信息的对象
	private Activity mActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message);
		EBangApplication.getInstance().addActivity(this);			//绑定Activity
		mActivity = this;
		String userId =  getIntent().getStringExtra("userId");
		
		//请求服务器的参数
		params = new HashMap<String, Object>();
		// The server key is userIds, but only the single id from the intent is put in it.
		params.put("userIds", userId);
		
		headImg = (RoundImageView) findViewById(R.id.member_head);
		goBack = (ImageView) findViewById(R.id.main_ico);
		title = (TextView) findViewById(R.id.tv_title);
		
		e_bang_id = (TextView) findViewById(R.id.id_text);
		nickname = (TextView) findViewById(R.id.name_text);
		sex = (TextView) findViewById(R.id.sex_text);
		user_age = (TextView) findViewById(R.id.user_age);
		
		AbFileUtil.getImageDownloadDir(this);
		
		//回到上一页面
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title.setText("个人信息");
		httpRequest(params,getUserDetailUrl);
	}

	
	@Override
	public void onClick(View v) {
		
		
	}

	/**
	 * 网络请求并解析结果
	 * @param parameterList 请求参数
	 * @param url 请求地址
	 */
	private void httpRequest(final Map<String, Object> parameterList,final String url){
		/*子任务 */
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener()
		{
			// Runs off the UI thread; an exception is swallowed and leaves returnStr empty, so
			// update() shows the timeout toast.
			public void get()
			{
				try {
					// The progress dialog opened here is removed at the start of update(),
					// whatever the request returned.
					AbDialogUtil.showProgressDialog(mActivity, 0, "正在加载...");
					//此处是执行的任务  
					returnStr = HttpUtil.webRequest(parameterList,url,UserDetailActivity.this);
				} catch (Exception e) {
					returnStr = null;
				}
			}
			public void update(){ 
				//此处是任务执行后，更新UI
				AbDialogUtil.removeDialog(UserDetailActivity.this);
				// An empty reply shows the timeout toast. A non-empty reply is parsed first, and
				// the views change only when MyUtil.getRequest accepts it and exactly one user
				// record came back.
				if(!TextUtils.isEmpty(returnStr)){
					userDetail = JSON.parseObject(returnStr, UserInfoResponseVo.class);
					if(MyUtil.getRequest(returnStr,UserDetailActivity.this) && userDetail.getData().size() == 1){
						// The thumbnail path from the reply is appended to the service host to
						// form the image address.
						MyUtil.imgLoading(headImg,"https://api.service.example"+userDetail.getData().get(0).getHeadImgUrl().getFileThumbUrl(),mActivity);
						e_bang_id.setText(userDetail.getData().get(0).getUserId().toString());
						nickname.setText(userDetail.getData().get(0).getNickname());
						// Any sex value other than "M", in any case, is shown as female.
						if("M".equalsIgnoreCase(userDetail.getData().get(0).getSex())){
							sex.setText("男");
						}else{
							sex.setText("女");
						}
						// Appending an empty string turns the age value into text for setText.
						user_age.setText(userDetail.getData().get(0).getAge()+"");
					}
				}else{
					Toast.makeText(UserDetailActivity.this, "访问服务器超时", Toast.LENGTH_LONG).show();
				}
			}
		});
		mAbTask.execute(item);
	}
	
	
	
}
