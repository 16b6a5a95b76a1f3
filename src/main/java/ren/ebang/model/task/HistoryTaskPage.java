package ren.ebang.model.task;

import ren.ebang.model.PageVo;

/**
 * 一页历史任务
 */
public class HistoryTaskPage extends PageVo<HistoryTaskVo> {
}
