package ren.ebang.ui.common.view.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.R;

/**
 * 滚轮选择控件：拖动或甩动滚动，停下后对齐到中间一项
 */
public class WheelView extends View {

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private String label;
	private float textSize;
	private float lineSplitHeight;
	private int textColorFirst = 0xff333333;
	private int textColorSecond = 0xff888888;
	private int textColorThird = 0xffcccccc;
	private int splitLineColor = 0xffdddddd;
	private int textGravity = Gravity.CENTER;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final GestureDetector gestures;
	private final Scroller scroller;
	/** 内容相对当前项的偏移，向下拖为正 */
	private float offset;
	private int lastScrollY;
	private boolean justifying;

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				if (!scroller.isFinished()) {
					postOnAnimation(this);
					return;
				}
			}
			if (!justifying && Math.abs(offset) > 0.5f) {
				justify();
			} else {
				offset = 0;
				justifying = false;
				invalidate();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		lineSplitHeight = getResources().getDisplayMetrics().density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wheel);
			textSize = a.getDimension(R.styleable.wheel_textSize, textSize);
			lineSplitHeight = a.getDimension(R.styleable.wheel_lineSplitHeight, lineSplitHeight);
			textColorFirst = a.getColor(R.styleable.wheel_textColorFirst, textColorFirst);
			textColorSecond = a.getColor(R.styleable.wheel_textColorSecond, textColorSecond);
			textColorThird = a.getColor(R.styleable.wheel_textColorThird, textColorThird);
			splitLineColor = a.getColor(R.styleable.wheel_splitLineColor, splitLineColor);
			textGravity = a.getInt(R.styleable.wheel_textGravity, textGravity);
			a.recycle();
		}
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				removeCallbacks(animator);
				justifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				post(animator);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setTextSize(float px) {
		textSize = px;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 选中第index项（超出范围时循环模式下取模，否则忽略），变化时通知监听 */
	public void setCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		scroller.forceFinished(true);
		removeCallbacks(animator);
		offset = 0;
		moveTo(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void moveTo(int index) {
		int n = count();
		if (n == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % n) + n) % n;
		} else if (index < 0 || index >= n) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				l.onChanged(this, old, index);
			}
		}
	}

	private float itemHeight() {
		return textSize * 2.2f;
	}

	private void doScroll(float dy) {
		int n = count();
		if (n == 0) {
			return;
		}
		float h = itemHeight();
		offset += dy;
		int steps = (int) (offset / h);
		int target = currentItem - steps;
		if (!cyclic) {
			target = Math.max(0, Math.min(n - 1, target));
			steps = currentItem - target;
		}
		offset -= steps * h;
		moveTo(target);
		if (!cyclic && ((currentItem == 0 && offset > 0) || (currentItem == n - 1 && offset < 0))) {
			offset = 0;
		}
		invalidate();
	}

	private void justify() {
		float h = itemHeight();
		float d = -offset;
		if (offset > h / 2) {
			d = h - offset;
		} else if (offset < -h / 2) {
			d = -h - offset;
		}
		lastScrollY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, Math.round(d), 200);
		post(animator);
	}

	private String itemText(int index) {
		int n = count();
		if (n == 0) {
			return null;
		}
		if (cyclic) {
			index = ((index % n) + n) % n;
		} else if (index < 0 || index >= n) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!gestures.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		int len = adapter == null ? -1 : adapter.getMaximumLength();
		float w = len > 0 ? paint.measureText("0") * (len + 1) : textSize * 4;
		if (label != null) {
			w += paint.measureText(label) + textSize / 2;
		}
		int width = resolveSize((int) w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize((int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight();
		float cy = getHeight() / 2f;
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		paint.setTextSize(textSize);
		float labelWidth = label == null ? 0 : paint.measureText(label) + textSize / 4;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseShift = -(fm.ascent + fm.descent) / 2;
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = itemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = cy + i * h + offset;
			float dist = Math.abs(y - cy) / h;
			paint.setColor(dist < 0.5f ? textColorFirst : dist < 1.5f ? textColorSecond : textColorThird);
			float tw = paint.measureText(text);
			float x;
			int g = textGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			if (g == Gravity.LEFT) {
				x = left;
			} else if (g == Gravity.RIGHT) {
				x = right - labelWidth - tw;
			} else {
				x = left + (right - left - labelWidth - tw) / 2;
			}
			canvas.drawText(text, x, y + baseShift, paint);
			if (i == 0 && label != null) {
				paint.setColor(textColorFirst);
				canvas.drawText(label, x + tw + textSize / 4, cy + baseShift, paint);
			}
		}
		paint.setColor(splitLineColor);
		paint.setStrokeWidth(lineSplitHeight);
		canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, paint);
		canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, paint);
	}
}
