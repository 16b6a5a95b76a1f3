package ren.ebang.global;

/**
 * 首页任务列表的筛选项：标签与发送给 /api/task/get 的取值一一对应
 */
public final class Constant {

	/** 距离筛选（"不限" 由调用方加在最前面），取值为公里数，作为 area 参数 */
	public static final String[] MIDDLE_RIGHT_TAB = { "1km", "3km", "5km", "10km" };
	/**
	 * Pairs by index with MIDDLE_RIGHT_TAB; keep both the same length and order.
	 */
	public static final String[] MIDDLE_RIGHT_ID = { "1", "3", "5", "10" };

	/** 排序方式，取值作为 orderBy 参数（默认 "2" 智能排序） */
	public static final String[] MAIN_RIGHT_TAB = { "离我最近", "智能排序", "最新发布", "赏金最高" };
	/**
	 * Pairs by index with MAIN_RIGHT_TAB; keep both the same length and order.
	 */
	public static final String[] MAIN_RIGHT_ID = { "1", "2", "3", "4" };

	private Constant() {
	}
}
