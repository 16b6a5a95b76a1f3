/*
 * Reply to publishing a task: the common status fields plus the task id assigned by the server,
 * kept as a string.
 */
package ren.ebang.model.task;

import ren.ebang.model.AllResMsgVo;

/**
 * 发布任务的返回，taskId 为新任务的id
 */
public class CreateTask extends AllResMsgVo {
	private static final long serialVersionUID = 1L;
	private String taskId;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
