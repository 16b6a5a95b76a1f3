/*
 * Builds a full-width drop-down PopupWindow whose list rows come from string maps through
 * MapGroupAdapter. Long lists are capped at seven and a half rows. Sizing happens once in the
 * constructor, and show() configures dismissal and positions the window three pixels below the
 * anchor. The list and window are exposed for listeners and dismissal.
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
import java.util.Map;

import ren.ebang.R;
import ren.ebang.ui.usermanage.im.adapter.MapGroupAdapter;

@SuppressLint("InflateParams") public class MapPopu {
    private PopupWindow popupWindow;
    private View view;
    private ListView lv_group;
    /**
     * Holds the UNSPECIFIED measure specs built in the constructor, kept as fields so show() can
     * reuse them on the anchor.
     */
    private int w,h;
    private Context context;

    public MapPopu(final Context context,List<Map<String,String>> leftList) {

        this.context = context;
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mLayoutInflater.inflate(R.layout.popu_group_list, null);
        lv_group = (ListView) view.findViewById(R.id.lvGroup);
        MapGroupAdapter groupAdapter = new MapGroupAdapter(context, leftList);
        lv_group.setAdapter(groupAdapter);
         w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
         h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        lv_group.measure(w, h);


        int rowHeight = lv_group.getMeasuredHeight();
        int height = view.getMeasuredHeight();
        int difference = height - rowHeight;


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
                // Above 8 items the height is seven and a half rows plus the extra. With 40px rows
                // and 10px extra, 12 items give 40*7+20+10=310, and 5 items give 5*40+10=210.
                popupWindow = new PopupWindow(view, width, leftList.size()>8?rowHeight*7+(rowHeight/2)+difference:leftList.size()*rowHeight+difference);

    }
    // 显示弹窗
    public void  show(View parent) {
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
        // Remeasures the anchor with the unspecified specs. This changes only its measured size,
        // not the laid-out position the drop-down is placed against.
        parent.measure(w, h);
        // The y offset of 3 places the popup three pixels below the anchor's bottom edge.
        popupWindow.showAsDropDown(parent, xPos, 3);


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
