/*
 * ORM entity for the local_config table, holding one value per configuration code. code is the Id
 * column, so each code identifies at most one row.
 */
package ren.ebang.model.system;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

/**
 * 系统配置项（如 mediaService 资源服务器地址）；valid 为 0 表示删除
 */
@Table(name = "local_config")
public class SystemConfigVo {
	@Id
	@Column(name = "code")
	private String code;
	/**
	 * The value is kept as text whatever the setting holds, for example a server address.
	 */
	@Column(name = "value")
	private String value;
	@Column(name = "valid")
	private int valid;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}
}
