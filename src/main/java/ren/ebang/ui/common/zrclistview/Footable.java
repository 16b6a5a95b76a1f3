package ren.ebang.ui.common.zrclistview;

import android.graphics.Canvas;

/**
 * Draws the load-more footer below the list.
 */
public interface Footable {

    public int getHeight();
    /**
     * 返回true，标明需要继续展示动画。
     * @param canvas
     * @param measuredWidth
     * @param measuredHeight
     * @return
     */
    public boolean draw(Canvas canvas, int measuredWidth, int measuredHeight, int addHeight, int footerTop);
}
