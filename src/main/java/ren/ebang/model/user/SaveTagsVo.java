/*
 * Reply carrying a user's skill tags as Integer category ids, while UserVo holds them as Long.
 */
package ren.ebang.model.user;

import java.util.List;

import ren.ebang.model.AllResMsgVo;

/**
 * 用户的技能标签（分类id）
 */
public class SaveTagsVo extends AllResMsgVo {
	private static final long serialVersionUID = 1L;
	private List<Integer> tags;

	public List<Integer> getTags() {
		return tags;
	}

	public void setTags(List<Integer> tags) {
		this.tags = tags;
	}
}
