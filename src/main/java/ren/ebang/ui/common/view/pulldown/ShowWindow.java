/*
 * Builds a drop-down popup list below an anchor view and shows it as soon as it is constructed,
 * with one row per map in the given group list. The layout is measured without limits to find a
 * row height and the extra height around the list. The popup is then sized to the full screen
 * width and anchored. Callers use getListView to attach item clicks and getPop to dismiss the
 * popup.
 */
package ren.ebang.ui.common.view.pulldown;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.ui.usermanage.im.adapter.MainGroupAdapter;

public class ShowWindow {
    private  PopupWindow popupWindow;
    private  ListView lv_group;
    private  MainGroupAdapter groupAdapter;
    private  View view;

    public ShowWindow(View parent, final Context mContext, List<Map<String, String>> groups,int pictureTab){
        // Each ShowWindow is a new instance, so popupWindow is null here and this block runs on
        // every construction.
        if (popupWindow == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.popu_group_list, null);
            view.setBackgroundResource(pictureTab);
            lv_group = (ListView) view.findViewById(R.id.lvGroup);
            groupAdapter = new MainGroupAdapter(mContext, groups, new int[] {R.drawable.icon_report,R.drawable.icon_black_list,R.drawable.icon_my_task,R.drawable.icon_popu_del});
            lv_group.setAdapter(groupAdapter);
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
            lv_group.measure(w, h);
            // With an unspecified height, ListView measures to roughly one row, which is used as
            // rowHeight; difference is the container's height beyond the list.
            int rowHeight = lv_group.getMeasuredHeight();
            int height = view.getMeasuredHeight();
            int difference = height - rowHeight;
            WindowManager wm = (WindowManager) mContext.getSystemService(
                    Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // Example: with rowHeight 100 and difference 20, 10 groups give 7*100+50+20 = 770, and
            // 5 groups give 5*100+20 = 520.
            popupWindow = new PopupWindow(view, width, groups.size() > 8 ? rowHeight * 7 + (rowHeight / 2) + difference : groups.size() * rowHeight + difference);
        }

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager= (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The popup width equals the display width, so this works out to 0; for example, 1080/2 -
        // 1080/2.
        int xPos =  windowManager.getDefaultDisplay().getWidth() / 2
            - popupWindow.getWidth() / 2;
        popupWindow.showAsDropDown(parent, xPos, 0);
    }

    public ListView getListView(){
        return lv_group;
    }

    public PopupWindow getPop(){
        return popupWindow;
    }
}
