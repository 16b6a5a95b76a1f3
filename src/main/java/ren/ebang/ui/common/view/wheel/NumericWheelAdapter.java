package ren.ebang.ui.common.view.wheel;

/**
 * 连续整数 [min, max] 的滚轮数据，format 为空时直接显示数字
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int min;
	private final int max;
	private final String format;

	public NumericWheelAdapter(int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return format == null ? String.valueOf(min + index) : String.format(format, min + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
