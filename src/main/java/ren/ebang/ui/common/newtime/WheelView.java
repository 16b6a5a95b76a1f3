/*
 * Subclass of the common WheelView that also accepts this package's OnWheelChangedListener,
 * wrapping it in the base listener type.
 */
package ren.ebang.ui.common.newtime;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 生日选择用的滚轮，即 view.wheel.WheelView，另接受本包的变化监听
 */
public class WheelView extends ren.ebang.ui.common.view.wheel.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		// The wrapper passes WheelView.this so listeners get this package's wheel type.
		super.addChangingListener(new ren.ebang.ui.common.view.wheel.OnWheelChangedListener() {
			@Override
			public void onChanged(ren.ebang.ui.common.view.wheel.WheelView wheel, int oldValue, int newValue) {
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}
}
