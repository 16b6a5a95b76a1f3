package ren.ebang.ui.common.view.wheel;

/**
 * Listener for WheelView value changes.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel 滚轮视图，其前一个值有所更改
     * @param oldValue 滚轮视图的前一个值
     * @param newValue 滚轮视图的新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
