/*
 * Shows two pager tabs under one title bar: a feedback conversation and a WebFragment page.
 * MyAdapter creates each tab's fragment on first request and caches it in the activity's fields.
 * After a restore, instantiateItem takes the feedback fragment into that field as well, which
 * onNewIntent then relies on to refresh it. The tab strip is bound to the pager and styled once in
 * configureTabStrip. A press outside a focused EditText hides the keyboard.
 */
package ren.ebang.ui.usermanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.fragment.FeedbackFragment;
import com.umeng.fb.res.c;
import com.umeng.fb.widget.PagerSlidingTabStrip;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;

public class HelpFeedBackActivity extends AbActivity {
    private Context helpContext;
    private FragmentManager fm;
    private DisplayMetrics displayMetrics;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private MyAdapter adapter;
    private TextView tv_title;
    private ImageView goback;
    /**
     * Gives both the tab labels and, through getCount, the number of tabs; the order must match
     * the cases in getItem.
     */
    private String[] titles = {"用户反馈", "常见问题"};
    private FeedbackFragment feedbackFragment;
    private WebFragment questionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With ADJUST_PAN the window pans to keep the focused field visible when the keyboard
        // opens, instead of resizing.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        EBangApplication.getInstance().addActivity(this);
        setContentView(R.layout.umeng_fb_activity_help);
        helpContext = this;
        fm = getSupportFragmentManager();
        displayMetrics = getResources().getDisplayMetrics();

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.umeng_fb_help_tabs);
        viewPager = (ViewPager) findViewById(R.id.umeng_fb_help_pager);
        adapter = new MyAdapter(fm);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        configureTabStrip();

        tv_title = (TextView) findViewById(R.id.tv_title);
        goback = (ImageView) findViewById(R.id.main_ico);
        tv_title.setText("帮助与反馈");
        goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * This assumes the pager has already built or restored the feedback tab; before that,
     * feedbackFragment is null. setIntent is never called, so getIntent still returns the first
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        feedbackFragment.refresh();
    }

    private void configureTabStrip() {
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // Values are converted to pixels and truncated by the cast: at a density of 2.0, the 1dp
        // underline becomes 2px and the 4dp indicator 8px, and 16sp becomes 32px at a font scale
        // of 2.0.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics));
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));
        int color = getResources().getColor(c.a(helpContext));
        // The same color is used for the indicator and for the selected tab's text.
        tabStrip.setIndicatorColor(color);
        tabStrip.setSelectedTextColor(color);
        tabStrip.setTabBackground(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            // The action bar's home button closes the screen like main_ico does.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    private class MyAdapter extends FragmentPagerAdapter {
        /**
         * Outer instance, used to read the launching intent when the feedback tab is first built.
         */
        final HelpFeedBackActivity activity = HelpFeedBackActivity.this;

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Built once: the conversation comes from the "conversation_id" extra and,
                    // when that is absent, from FeedbackAgent's default conversation.
                    if (feedbackFragment == null) {
                        String conversationId = activity.getIntent().getStringExtra("conversation_id");
                        if (conversationId == null) {
                            conversationId = new FeedbackAgent(helpContext).getDefaultConversation().getId();
                        }
                        feedbackFragment = FeedbackFragment.newInstance(conversationId);
                    }
                    return feedbackFragment;
                case 1:
                    if (questionFragment == null) {
                        questionFragment = new WebFragment();
                    }
                    return questionFragment;

            }
            // Any position other than 0 or 1 gives null; getCount keeps the pager to positions 0
            // and 1.
            return null;
        }

        // A pager restored from saved state reuses the restored feedback fragment without
        // getItem, so the field is taken from here.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                feedbackFragment = (FeedbackFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    /**
     * Keyboard hiding works as in GetCommentActivity: a press outside the focused EditText hides
     * it, and a null token is ignored.
     */
    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略这个事件。
        return false;
    }

}
