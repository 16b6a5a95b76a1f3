package ren.ebang.model.task;

import ren.ebang.model.PageVo;

/**
 * 一页评价记录
 */
public class EvaluationPage extends PageVo<EvaluationHistoryVo> {
}
