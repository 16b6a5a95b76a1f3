package ren.ebang.ui.common.timepicker.base;

import net.tsz.afinal.FinalActivity;

/**
 * 时间选择界面的基类：setContentView 后注入 @ViewInject 字段
 */
public abstract class TimeBaseActivity extends FinalActivity {
}
