/*
 * ORM entity for the local_kinds table of task categories and skill tags, keyed by the numeric
 * kind id stored in column id.
 */
package ren.ebang.model.system;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

/**
 * 任务分类 / 技能标签
 */
@Table(name = "local_kinds")
public class SystemKindsVo {
	/**
	 * The Java field kindId maps to column id, so raw queries must use the column name, not the
	 * field name.
	 */
	@Id
	@Column(name = "id")
	private int kindId;
	@Column(name = "name")
	private String name;
	/**
	 * parentId is a string while kindId is an int, so convert one of them before matching a child
	 * to its parent.
	 */
	@Column(name = "parentId")
	private String parentId;
	@Column(name = "icon")
	private String iconUrl;
	@Column(name = "valid")
	private int valid;
	/**
	 * displayNo is text, so ordering by this column is lexical: "10" sorts before "9" unless it is
	 * converted.
	 */
	@Column(name = "displayNo")
	private String displayNo;	//排序号

	public int getKindId() {
		return kindId;
	}

	public void setKindId(int kindId) {
		this.kindId = kindId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public String getDisplayNo() {
		return displayNo;
	}

	public void setDisplayNo(String displayNo) {
		this.displayNo = displayNo;
	}
}
