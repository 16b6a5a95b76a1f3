/*
 * Holds the relative original and thumbnail paths of one image. It is Serializable so it can
 * travel inside the Serializable user and reply models that embed it.
 */
package ren.ebang.model.user;

import java.io.Serializable;

/**
 * 图片路径（相对资源服务器地址）：原图与缩略图
 */
public class ImgUrl implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fileUrl;
	private String fileThumbUrl;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileThumbUrl() {
		return fileThumbUrl;
	}

	public void setFileThumbUrl(String fileThumbUrl) {
		this.fileThumbUrl = fileThumbUrl;
	}
}
