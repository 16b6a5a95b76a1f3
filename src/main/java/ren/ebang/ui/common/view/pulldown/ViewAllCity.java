/*
 * A RelativeLayout that lists category names and reports the tapped row to an OnSelectListener.
 * Names and ids come from two parallel lists filled by MyUtil loaders. Each list then gets one
 * more entry, "全部分类" with id "-1". A row tap stores the name as showText and passes the matching
 * id and name to the listener. The show and hide hooks from ViewBaseAction do nothing here.
 */
package ren.ebang.ui.common.view.pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.R;
import ren.ebang.ui.adapters.TextAdapter;
import ren.ebang.util.MyUtil;

public class ViewAllCity extends RelativeLayout implements ViewBaseAction {

    private OnSelectListener mOnSelectListener;
    private ListView mListView;
    private TextAdapter adapter;
    private List<String> items;
    private Context mContext;
    /**
     * itemsName and itemsValueId are parallel: index i of one matches index i of the other, so the
     * two loaders must yield equal lengths.
     */
    private  final List<String> itemsName = new ArrayList<String>();
    private  final List<String> itemsValueId = new ArrayList<String>();
    private  String showText = "item1";

    public String getShowText() {
        return showText;
    }

    public ViewAllCity(Context context) {
        super(context);
        MyUtil.getSQLKind(context,itemsName);
        MyUtil.getSQLCode(context,itemsValueId);
        // Both lists are final and initialised at declaration, so this branch runs on every call
        // of this constructor.
        if(itemsName!=null&&itemsValueId!=null) {
            // Appended after the loaded entries, so "全部分类" is always the last row and maps to id
            // "-1".
            itemsName.add("全部分类");
            itemsValueId.add("-1");
            items = new ArrayList<String>();
            for (int i = 0; i < itemsName.size(); i++) {
                items.add(itemsName.get(i));
            }
            init(context);
        }
    }

    /**
     * This constructor and the next leave items null, so the adapter gets no items.
     */
    public ViewAllCity(Context context, AttributeSet attrs) {

        super(context, attrs);

        init(context);

    }

    public ViewAllCity(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init(context);

    }
    private void init(Context context) {
        mContext = context;
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.include_distance, this, true);
        view.setBackgroundResource(R.drawable.bg_choosearea_bg_left);
        mListView = (ListView) findViewById(R.id.listView);
        // items is the adapter's data and is also read on click, so click positions index both
        // items and itemsValueId.
        adapter = new TextAdapter(context,items, R.drawable.icon_choose_item_right, R.drawable.choose_eara_item_selector);
        adapter.setTextSize(17);
        mListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (mOnSelectListener != null) {
                   // showText changes only when a listener is registered; taps without one do
                   // nothing.
                   showText = items.get(position);
                   mOnSelectListener.getValue(itemsValueId.get(position), items.get(position));
                }

            }
        });
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;

    }

    /**
     * The first argument receives the entry's id from itemsValueId, and the second receives its
     * display text.
     */
    public interface OnSelectListener {
        public void getValue(String distance, String showText);
    }
    public void show() {

    }

    public void hide() {

    }

}
