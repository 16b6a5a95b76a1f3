package ren.ebang.ui.common.view.wheel;

/**
 * Source of the strings shown by a wheel.
 */
public interface WheelAdapter {
    /**
     * 获取适配器中的项目数
     * @return 适配器中的项目数
     */
    public int getItemsCount();

    /**
     * 为给定项目在 wheel 志里获取 wheel 项目
     * @param index 项目索引
     * @return 可在wheel志显示已设置项目的 wheel 项目或 null
     */
    public String getItem(int index);

    /**
     * 获取项目最大长度
     * @return 项目的最大长度或 -1 (如果没有长度约束)
     */
    public int getMaximumLength();
}
