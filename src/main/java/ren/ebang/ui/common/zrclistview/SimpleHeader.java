package ren.ebang.ui.common.zrclistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 下拉刷新 Header：下拉时圆弧随距离增长，刷新中圆弧旋转，结束后显示结果文字
 */
public class SimpleHeader implements Headable {

	private final int height;
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int state = STATE_REST;
	private String msg;
	private int textColor = 0xff555555;
	private int circleColor = 0xff555555;

	public SimpleHeader(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		height = (int) (56 * density);
		paint.setTextSize(14 * density);
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void stateChange(int state, String updateText) {
		this.state = state;
		this.msg = updateText;
	}

	@Override
	public int getHeight() {
		return height;
	}

	private String text() {
		switch (state) {
		case STATE_PULL:
			return "下拉刷新";
		case STATE_RELEASE:
			return "松开立即刷新";
		case STATE_LOADING:
			return "正在刷新...";
		case STATE_SUCCESS:
			return TextUtils.isEmpty(msg) ? "刷新成功" : msg;
		case STATE_FAIL:
			return TextUtils.isEmpty(msg) ? "刷新失败" : msg;
		default:
			return null;
		}
	}

	@Override
	public boolean draw(Canvas canvas, int measuredWidth, int measuredHeight, int addHeight, int headerTop) {
		String text = text();
		if (addHeight <= 0 || text == null) {
			return false;
		}
		canvas.save();
		canvas.clipRect(0, headerTop, measuredWidth, headerTop + addHeight);
		float cy = headerTop + addHeight - height / 2f;
		float r = 9 * density;
		float textWidth = paint.measureText(text);
		float cx = (measuredWidth - textWidth) / 2 - r * 2;
		boolean animate = state == STATE_LOADING;
		if (state != STATE_SUCCESS && state != STATE_FAIL) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * density);
			paint.setColor(circleColor);
			oval.set(cx - r, cy - r, cx + r, cy + r);
			if (animate) {
				canvas.drawArc(oval, (SystemClock.uptimeMillis() % 1000) * 0.36f, 270, false, paint);
			} else {
				canvas.drawArc(oval, -90, 360f * Math.min(1f, addHeight / (float) height), false, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(text, (measuredWidth - textWidth) / 2, cy - (fm.ascent + fm.descent) / 2, paint);
		canvas.restore();
		return animate;
	}

	@Override
	public void toastResultInOtherWay(Context context, int state) {
		int old = this.state;
		this.state = state;
		String text = text();
		this.state = old;
		if (text != null && (state == STATE_SUCCESS || state == STATE_FAIL)) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
