package ren.ebang.model.task;

import ren.ebang.model.PageVo;

/**
 * 一页任务
 */
public class AssignmentPageVo extends PageVo<AssignmentDataVo> {
}
