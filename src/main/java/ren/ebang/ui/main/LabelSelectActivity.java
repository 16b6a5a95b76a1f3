/*
 * Lets the user keep up to five skill tags, chosen from a category list and shown in five fixed
 * slots. At start it posts to the get-tags endpoint and fills slot i with the category whose id
 * matches the i-th returned tag. Tapping a list row fills the lowest empty slot unless that
 * category id is already shown, and a delete icon clears its own slot. The save button collects
 * the tag ids of slots with non-empty text, posts them to the save-tags endpoint and finishes on
 * success. Slot i is the same index i in listImg, listText, listDel and listLayout, and the slot
 * layout's tag holds the category id.
 */
package ren.ebang.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.user.SaveTagsVo;
import ren.ebang.ui.adapters.JobHuntListAdapter;
import ren.ebang.ui.common.dialoghint.DialogHint;
import ren.ebang.util.MyUtil;

/**
 * 功能:我的求职信息-技能标签-选择
 */
@SuppressLint("HandlerLeak")
public class LabelSelectActivity extends AbActivity implements View.OnClickListener {

    private ImageView return_btn, main_ico, skill_img1, skill_img2, skill_img3, skill_img4, skill_img5,
            del_img1, del_img2, del_img3, del_img4, del_img5;
    private RelativeLayout four, five, one, two, three;
    private TextView num, skill_text1, skill_text2, skill_text3, skill_text4,
            skill_text5, tv_title, defaults;
    /**
     * Chooses which branch runs when the save button is tapped; 3 is the save branch, and every
     * assignment in this class sets it to 3.
     */
    private int tab = 3;
    /**
     * Count of filled slots; goneText recomputes it from the slot texts just before saving, and it
     * sets the length of the tag id array sent to the server.
     */
    private int check = 0;
    private LinearLayout labelLayout;
    private List<View> listDel;
    private List<View> listImg;
    private List<View> listText;
    private List<View> listLayout;
    private ListView nListView;
    private JobHuntListAdapter myListViewAdapter = null;
    /**
     * Category rows filled by MyUtil.getAllKinds; the load handler reads each row's "id", "name"
     * and "icon" keys.
     */
    private List<Map<String, String>> mList = null;
    private boolean con = true;
    private boolean conTr = true;
    /**
     * Request parameters shared by both requests: empty for the initial load, then given a "tags"
     * array before saving.
     */
    private Map<String, Object> paramsMap;
    private SaveTagsVo saveTagsRes;
    /**
     * Response body written by the task's get() and read by update(); it is null after a failed
     * request.
     */
    private String returnStr;
    private String obtainUrl = "https://api.service.example/api/user/getTags"; // 求职信息默认标签


    private String settingUrl = "https://api.service.example/api/user/saveTags";  // 修改标签

    /**
     * Number of occupied slots; adding is refused once it reaches 5, and the server's tag count
     * sets it after loading.
     */
    private int selectNo = 0;

    /**
     * Stays false while the full-slots hint is open, so repeated taps start it only once;
     * onActivityResult sets it back to true.
     */
    boolean doubleClick = true;

    /**
     * Set by any add or delete; saving sends a request only when this is true.
     */
    private boolean changed = false;

    /**
     * 初始化布局组件(non-Javadoc)
     *
     * @see com.ab.activity.AbActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_hunt);
        EBangApplication.getInstance().addActivity(this);

        defaults = (TextView) findViewById(R.id.defaults);
        tv_title = (TextView) findViewById(R.id.tv_title);
        num = (TextView) findViewById(R.id.num);
        num.setVisibility(TextView.INVISIBLE);
        tv_title.setText("技能标签");

        listLayout = new ArrayList<View>();
        one = (RelativeLayout) findViewById(R.id.one);
        two = (RelativeLayout) findViewById(R.id.two);
        three = (RelativeLayout) findViewById(R.id.three);
        four = (RelativeLayout) findViewById(R.id.four);
        five = (RelativeLayout) findViewById(R.id.five);
        labelLayout = (LinearLayout) findViewById(R.id.label_layout);
        skill_text1 = (TextView) findViewById(R.id.skill_text1);
        skill_text2 = (TextView) findViewById(R.id.skill_text2);
        skill_text3 = (TextView) findViewById(R.id.skill_text3);
        skill_text4 = (TextView) findViewById(R.id.skill_text4);
        skill_text5 = (TextView) findViewById(R.id.skill_text5);
        skill_img1 = (ImageView) findViewById(R.id.skill_img1);
        skill_img2 = (ImageView) findViewById(R.id.skill_img2);
        skill_img3 = (ImageView) findViewById(R.id.skill_img3);
        skill_img4 = (ImageView) findViewById(R.id.skill_img4);
        skill_img5 = (ImageView) findViewById(R.id.skill_img5);

        del_img1 = (ImageView) findViewById(R.id.del_img1);
        del_img2 = (ImageView) findViewById(R.id.del_img2);
        del_img3 = (ImageView) findViewById(R.id.del_img3);
        del_img4 = (ImageView) findViewById(R.id.del_img4);
        del_img5 = (ImageView) findViewById(R.id.del_img5);
        main_ico = (ImageView) findViewById(R.id.main_ico);
        return_btn = (ImageView) findViewById(R.id.return_btn);
        return_btn.setVisibility(ImageView.GONE);
        mList = new ArrayList<Map<String, String>>();

        // Fills mList with the categories before the adapter is built over the same list.
        MyUtil.getAllKinds(this, mList, false);


        nListView = (ListView) findViewById(R.id.big_classify_list);
        myListViewAdapter = new JobHuntListAdapter(this, mList,
                R.layout.item_job_home, new int[]{R.id.item_img,
                R.id.item_title});
        nListView.setAdapter(myListViewAdapter);


        listText = new ArrayList<View>();
        listImg = new ArrayList<View>();
        listDel = new ArrayList<View>();

        // The add order here fixes which views form slots 0 to 4, so every handler can address a
        // slot by one index across the four lists.
        listImg.add(skill_img1);
        listImg.add(skill_img2);
        listImg.add(skill_img3);
        listImg.add(skill_img4);
        listImg.add(skill_img5);
        listDel.add(del_img1);
        listDel.add(del_img2);
        listDel.add(del_img3);
        listDel.add(del_img4);
        listDel.add(del_img5);
        listText.add(skill_text1);
        listText.add(skill_text2);
        listText.add(skill_text3);
        listText.add(skill_text4);
        listText.add(skill_text5);
        listLayout.add(one);
        listLayout.add(two);
        listLayout.add(three);
        listLayout.add(four);
        listLayout.add(five);

        paramsMap = new HashMap<String, Object>();
        nListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView itemTitle = (TextView) view.findViewById(R.id.item_title);
                ImageView itemImg = (ImageView) view.findViewById(R.id.item_img);
                // Under five selections the loop stops at the first slot whose image is GONE. For
                // example, with slots 0 and 1 filled, a row with tag 12 not already shown goes
                // into slot 2 and selectNo goes from 2 to 3. A duplicate also ends the loop, so
                // nothing is added.
                if (selectNo < 5) {
                    for (int i = 0; i < listImg.size(); i++) {
                        if (listImg.get(i).getVisibility() == ImageView.GONE) {
                            if (inspect(itemTitle.getTag())) {
                                num.setVisibility(TextView.VISIBLE);
                                listImg.get(i).setVisibility(ImageView.VISIBLE);
                                listText.get(i).setVisibility(TextView.VISIBLE);
                                listDel.get(i).setVisibility(TextView.VISIBLE);

                                defaults.setVisibility(TextView.GONE);


                                // The row image's tag, as text, is the image source; the row
                                // title's tag, the category id, is stored on the slot layout so
                                // inspect and saving can read it back.
                                MyUtil.imgLoading((ImageView) listImg.get(i), itemImg.getTag() + "", LabelSelectActivity.this);
                                ((TextView) listText.get(i))
                                        .setText(itemTitle.getText());
                                listLayout.get(i).setTag(itemTitle.getTag());
                                tab = 3;
                                num.setText("保存");
                                changed = true;
                                selectNo++;
                            }
                            break;
                        }
                    }
                    // check rises on every tap under the limit, including duplicates, but goneText
                    // recomputes it before any save.
                    check++;
                    tab = 3;
                    return_btn.setVisibility(ImageView.GONE);
                } else {
                    // At five selections the tap opens the limit hint instead.
                    checkSelectNo();
                }
                myListViewAdapter.notifyDataSetChanged();
            }
        });
        del_img1.setOnClickListener(this);
        del_img2.setOnClickListener(this);
        del_img3.setOnClickListener(this);
        del_img4.setOnClickListener(this);
        del_img5.setOnClickListener(this);
        main_ico.setOnClickListener(this);
        num.setOnClickListener(this);
        // Loads the current tags; the progress dialog shown next is removed in the task's
        // update().
        submit(paramsMap, obtainUrl);
        return_btn.setOnClickListener(this);
        AbDialogUtil.showProgressDialog(this, 0, "正在查询...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        doubleClick = true;
    }


    /**
     * Starts DialogHint for a result only when all five slots are in use and no hint is already
     * open.
     */
    private void checkSelectNo() {
        if (selectNo > 4 && doubleClick) {
            Intent intent = new Intent(this, DialogHint.class);
            startActivityForResult(intent, 0);
            doubleClick = false;
        }
    }

    /**
     * 验证数据
     *
     * @param kindId 分类id
     * @return 没有重复时返回true
     */
    public boolean inspect(Object kindId) {
        // kindId and each visible slot's layout tag are parsed as integers, so a tag that is not
        // numeric text throws NumberFormatException. Only visible slots are compared, so ids left
        // on cleared slots are ignored.
        int classificationId = Integer.valueOf(kindId.toString());
        /** 判断是否有重复元素 */
        for (int i = 0; i < listText.size(); i++) {
            /** 判断出有重复的 */
            if ((listText.get(i).getVisibility() == TextView.VISIBLE)
                    && Integer.valueOf(listLayout.get(i).getTag().toString()) == classificationId) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        conTr = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each delete case lowers selectNo, clears its slot through hide and shows the save
            // label. Slots are not shifted, so the next added tag takes the lowest empty index.
            case R.id.del_img1:
                num.setVisibility(TextView.VISIBLE);
                selectNo--;
                hide(0);
                changed = true;
                num.setText("保存");
                tab = 3;
                break;
            case R.id.del_img2:
                num.setVisibility(TextView.VISIBLE);
                selectNo--;
                hide(1);
                changed = true;
                num.setText("保存");
                tab = 3;
                break;
            case R.id.del_img3:
                num.setVisibility(TextView.VISIBLE);
                selectNo--;
                changed = true;
                hide(2);
                num.setText("保存");
                tab = 3;
                break;
            case R.id.del_img4:
                num.setVisibility(TextView.VISIBLE);
                selectNo--;
                changed = true;
                hide(3);
                num.setText("保存");
                tab = 3;
                break;
            case R.id.del_img5:
                num.setVisibility(TextView.VISIBLE);
                selectNo--;
                changed = true;
                hide(4);
                num.setText("保存");
                tab = 3;
                break;
            case R.id.return_btn:
                return_btn.setVisibility(ImageView.GONE);
                con = true;
                myListViewAdapter.notifyDataSetChanged();
                break;
            case R.id.main_ico:
                selectNo--;
                this.finish();
                break;
            case R.id.num:
                if (tab == 1) {
                    goneText();
                    num.setText("保存");
                    for (int i = 0; i < listImg.size(); i++) {
                        if (listImg.get(i).getVisibility() == ImageView.VISIBLE) {
                            listDel.get(i).setVisibility(ImageView.VISIBLE);
                        }
                    }
                    labelLayout.setVisibility(LinearLayout.VISIBLE);
                }
                if (tab == 3) {
                    if (changed) {
                        // goneText recomputes check with the same non-empty-text test used to
                        // build filledSlots, so check equals filledSlots.size().
                        goneText();
                        List<Integer> filledSlots = new ArrayList<Integer>();

                        for (int i = 0; i < listText.size(); i++) {
                            if (!((TextView) listText.get(i)).getText()
                                    .toString().equals("")
                                    && ((TextView) listText.get(i)).getText()
                                    .toString() != null) {
                                filledSlots.add(i);
                            }
                        }
                        // Example: slots 0 and 3 filled gives filledSlots [0, 3] and check 2, so
                        // tagIds holds the layout tags of slots 0 and 3 as text.
                        String[] tagIds = new String[check];
                        for (int i = 0; i < check; i++) {
                            tagIds[i] = listLayout.get(filledSlots.get(i)).getTag()
                                    .toString();
                        }
                        // The array replaces any earlier "tags" value in the shared map before the
                        // save request.
                        paramsMap.put("tags", tagIds);
                        submit(paramsMap, settingUrl);

                        AbDialogUtil.showProgressDialog(this, 0, "正在修改...");
                    } else {
                        Toast.makeText(this, "您没有做任何的改变。", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * 统计已选标签数量,没有标签时返回true
     *
     * @return 是否没有已选标签
     */
    private boolean goneText() {
        // Resets check and counts the slots with non-empty text, returning true when there are
        // none; hide clears a slot's text so that slot is not counted.
        check = 0;
        boolean tr = false;
        for (int i = 0; i < listText.size(); i++) {
            if (!((TextView) listText.get(i)).getText().toString().equals("")
                    && ((TextView) listText.get(i)).getText().toString() != null) {
                check++;
            }
        }
        if (check == 0) {
            tr = true;
        }
        return tr;
    }

    /**
     * 删除标签
     *
     * @param i :第i个标签
     */
    private void hide(int i) {
        // Clearing the text matters as much as hiding. Saving and goneText pick slots by non-empty
        // text, adding looks for a GONE image, and inspect checks visible text. The layout tag is
        // left in place.
        listText.get(i).setVisibility(TextView.GONE);
        ((TextView) listText.get(i)).setText("");
        listImg.get(i).setVisibility(ImageView.GONE);
        listDel.get(i).setVisibility(TextView.GONE);
    }

    /**
     * Runs one request on an AbTask: get() posts params to url and stores the body in returnStr,
     * then update() removes the progress dialog and handles the reply. Comparing url with
     * obtainUrl tells update whether it answers the load or the save.
     */
    private void submit(final Map<String, Object> params, final String url) {
        final AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListener() {

            @Override
            public void get() {
                try {
                    returnStr = HttpUtil.webRequest(params, url, LabelSelectActivity.this);
                } catch (Exception e) {
                    // Any exception leaves returnStr null and shows the exception's message, so
                    // update falls through to the server-timeout toast.
                    returnStr = null;
                    AbToastUtil.showToastInThread(LabelSelectActivity.this, e.getMessage());
                }
            }

            @Override
            public void update() {
                AbDialogUtil.removeDialog(LabelSelectActivity.this);
                if (!TextUtils.isEmpty(returnStr)) {
                    saveTagsRes = JSON.parseObject(returnStr, SaveTagsVo.class);


                    // Status "0" is success; "401" is handed to MyUtil.dlgShow, and any other
                    // status shows the server's msg.
                    if (saveTagsRes.getStatus().equals("0")) {
                        if (url.equals(obtainUrl)) {

                            // 没有标签时 tags 可能为空
                            selectNo = saveTagsRes.getTags() == null ? 0 : saveTagsRes.getTags().size();

                            // selectNo takes the count of returned tags, or zero when the list is
                            // null. Tag i fills slot i with the mList row whose "id" parses equal
                            // to it. For tags [7, 12], slot 0 shows category 7 and slot 1 category
                            // 12, each with an icon loaded from the resource address plus the
                            // row's "icon".
                            for (int i = 0; i < selectNo; i++) {
                                for (int j = 0; j < mList.size(); j++) {
                                    if (Integer.parseInt(mList.get(j).get("id")) == saveTagsRes
                                            .getTags().get(i)) {
                                        listImg.get(i).setVisibility(ImageView.VISIBLE);
                                        listText.get(i).setVisibility(TextView.VISIBLE);
                                        listDel.get(i).setVisibility(TextView.VISIBLE);
                                        check++;

                                        MyUtil.loadBitmap(EBangApplication.getInstance().getResourceAddress()+mList.get(j).get("icon"), (ImageView) listImg.get(i), LabelSelectActivity.this);

                                        ((TextView) listText.get(i))
                                                .setText(mList.get(j).get("name"));
                                        // The row's id string becomes the slot tag, matching what
                                        // inspect and saving read back.
                                        listLayout.get(i).setTag(mList.get(j).get("id"));
                                    }
                                }
                            }
                            // The default hint is hidden and the save button shown only when at
                            // least one tag came back.
                            if (saveTagsRes.getTags() != null && saveTagsRes.getTags().size() > 0) {
                                defaults.setVisibility(TextView.GONE);
                                num.setVisibility(TextView.VISIBLE);
                            }


                        } else {
                            // A successful save closes the screen.
                            AbToastUtil.showToast(LabelSelectActivity.this, "修改成功");
                            finish();
                        }
                    } else if (saveTagsRes.getStatus().equals("401")) {
                        MyUtil.dlgShow(LabelSelectActivity.this);
                    } else {
                        AbToastUtil.showToast(LabelSelectActivity.this, saveTagsRes.getMsg());
                    }
                } else {
                    Toast.makeText(LabelSelectActivity.this, "访问服务器超时", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        mAbTask.execute(item);
    }

}
