/*
 * Callbacks for recognised gestures: drag offsets, fling velocity, and scale factor with focus.
 */
package ren.ebang.ui.common.view.imageview;

/**
 * 触摸事件监听
 */
public interface OnGestureListener {
    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
            float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
