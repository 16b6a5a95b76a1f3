/*
 * The contract for a pull-to-refresh header. It reports its height and current state, takes state
 * changes with optional text, draws itself each frame, and can report a result by another means.
 */
package ren.ebang.ui.common.zrclistview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * @Description:下拉刷新Header的协议
 */
public interface Headable {

    /**
     * State codes used by stateChange and getState.
     */
    public static final int STATE_REST = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAIL = 3;
    public static final int STATE_PULL = 4;
    public static final int STATE_RELEASE = 5;

    public int getState();

    public void stateChange(int state, String updateText);

    public int getHeight();

    public boolean draw(Canvas canvas, int measuredWidth, int measuredHeight, int addHeight, int headerTop);

    public void toastResultInOtherWay(Context context, int state);
}
