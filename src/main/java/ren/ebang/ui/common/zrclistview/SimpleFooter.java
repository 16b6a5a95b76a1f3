package ren.ebang.ui.common.zrclistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

/**
 * 加载更多 Footer：三个依次放大的圆点
 */
public class SimpleFooter implements Footable {

	private final int height;
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int circleColor = 0xff555555;

	public SimpleFooter(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		height = (int) (48 * density);
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public boolean draw(Canvas canvas, int measuredWidth, int measuredHeight, int addHeight, int footerTop) {
		paint.setColor(circleColor);
		float cy = footerTop + height / 2f;
		float gap = 14 * density;
		long t = SystemClock.uptimeMillis() % 900;
		for (int i = 0; i < 3; i++) {
			float r = (t / 300 == i ? 5 : 3) * density;
			canvas.drawCircle(measuredWidth / 2f + (i - 1) * gap, cy, r, paint);
		}
		return true;
	}
}
