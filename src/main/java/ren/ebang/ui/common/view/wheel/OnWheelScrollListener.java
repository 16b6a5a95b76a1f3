package ren.ebang.ui.common.view.wheel;

/**
 * Listener for the start and end of wheel scrolling.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时通知
     * @param wheel 开始滚动的 WheelView
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束时通知
     * @param wheel 已停止滚动的 WheelView
     */
    void onScrollingFinished(WheelView wheel);
}
