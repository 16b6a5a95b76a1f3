package ren.ebang.ui.common.newtime;

/**
 * Wheel scrolled listener interface.
 * <p>Wheel is scrolled on touch gesture.
 * <br>Scrolling can be ended by 2 ways:
 * <li>scrolling ended
 * <li>scrolling canceled
 * <br>onScrollingFinished() method is called when scrolling is ended or canceled.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
