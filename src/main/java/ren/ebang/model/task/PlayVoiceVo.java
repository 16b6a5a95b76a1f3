/*
 * Response object whose data list holds PlayVoiceData entries, on top of the fields inherited from
 * AllResMsgVo.
 */
package ren.ebang.model.task;

import java.util.List;

import ren.ebang.model.AllResMsgVo;

public class PlayVoiceVo extends AllResMsgVo {
	
	private static final long serialVersionUID = 1L;

	private List<PlayVoiceData> data;

	public List<PlayVoiceData> getData() {
		return data;
	}

	public void setData(List<PlayVoiceData> data) {
		this.data = data;
	}

}
