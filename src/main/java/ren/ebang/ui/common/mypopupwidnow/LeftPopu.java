/*
 * Builds a full-width PopupWindow listing strings through NewGroupAdapter, sized to show at most
 * six rows, and drops it below an anchor view. The constructor inflates, measures and sizes the
 * window once. show() then sets focus and outside-touch dismissal before displaying it. Callers
 * use the getters to attach item listeners to the list or to dismiss the window.
 */
package ren.ebang.ui.common.mypopupwidnow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import ren.ebang.R;
import ren.ebang.ui.usermanage.im.adapter.NewGroupAdapter;

@SuppressLint("InflateParams") public class LeftPopu {
    private Context context;
    private PopupWindow popupWindow;
    private View view;
    private ListView lv_group;

    public LeftPopu(final Context context, List<String> leftList,int resources) {
        this.context = context;
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mLayoutInflater.inflate(R.layout.popu_group_list, null);
        lv_group = (ListView) view.findViewById(R.id.lvGroup);
        view.setBackgroundResource(resources);
        NewGroupAdapter groupAdapter = new NewGroupAdapter(context, leftList);
        lv_group.setAdapter(groupAdapter);
        // With size 0 and UNSPECIFIED mode, views measure to their natural size. Because the
        // adapter is already set, a ListView measured this way reports only its first row's height
        // plus padding, which is used as the row height.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        lv_group.measure(w, h);


        int rowHeight = lv_group.getMeasuredHeight();
        int height = view.getMeasuredHeight();
        // The difference is the height the outer layout adds around the list, counted once in the
        // popup height.
        int difference = height - rowHeight;


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        System.out.println("高 = "+rowHeight+"宽 = "+width);
        // Height is the number of visible rows times the row height plus the extra. For example, 4
        // items with 40px rows and 10px extra give 4*40+10=170, while 9 items are capped at
        // 6*40+10=250. An empty list leaves only the extra.
        popupWindow = new PopupWindow(view, width, leftList.size()<6?leftList.size()*rowHeight+difference:rowHeight*6+difference);

    }
    // 显示弹窗
    public void  show(View parent) {
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // PopupWindow dismisses on outside taps only when it has a background, hence the empty
        // BitmapDrawable set here.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Half the display width minus half the popup width is 0 here, since the popup was built
        // at full display width (1080/2-1080/2). The popup's left edge therefore lines up with the
        // anchor's.
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
        popupWindow.showAsDropDown(parent, xPos, 0);
    }

    public ListView getListView(){
        return lv_group;
    }

    public void dismiss(){
        popupWindow.dismiss();
    }

    public PopupWindow getPopupWindow(){
        return popupWindow;
    }
}
