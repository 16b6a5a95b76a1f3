/*
 * Response object adding the list of UploadFileVo entries named fileUrls; the list reads null
 * until set.
 */
package ren.ebang.model.task;

import java.util.List;

import ren.ebang.model.AllResMsgVo;

public class GetUploadFileVo extends AllResMsgVo{
	private static final long serialVersionUID = 1L;
	private List<UploadFileVo> fileUrls;

	public List<UploadFileVo> getFileUrls() {
		return fileUrls;
	}

	public void setFileUrls(List<UploadFileVo> fileUrls) {
		this.fileUrls = fileUrls;
	}
}
