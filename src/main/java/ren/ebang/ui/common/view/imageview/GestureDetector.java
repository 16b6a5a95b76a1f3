/*
 * Contract that turns raw touch events into gestures reported to a listener.
 */
package ren.ebang.ui.common.view.imageview;

import android.view.MotionEvent;

/**
 * 触摸事件监听
 */
public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);
    boolean isScaling();
    void setOnGestureListener(OnGestureListener listener);
}
