/*
 * Upload reply that reuses ImgUrl's original and thumbnail paths without adding fields.
 */
package ren.ebang.model.task;

import ren.ebang.model.user.ImgUrl;

/**
 * 上传文件后服务器返回的路径
 */
public class UploadFileVo extends ImgUrl {
	private static final long serialVersionUID = 1L;
}
