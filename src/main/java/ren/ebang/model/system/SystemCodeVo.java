/*
 * ORM entity for the local_code table, where each field maps to the named column. It declares no
 * Id column, so rows are told apart only by the code and type values.
 */
package ren.ebang.model.system;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Table;

/**
 * 系统代码（举报、取消、退出原因等），按 code + type 区分；valid 为 0 表示删除
 */
@Table(name = "local_code")
public class SystemCodeVo {
	@Column(name = "code")
	private String code;
	@Column(name = "name")
	private String name;
	@Column(name = "type")
	private String type;
	/**
	 * Stored as an int so that a value of 0 can mark the entry as removed.
	 */
	@Column(name = "valid")
	private int valid;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}
}
