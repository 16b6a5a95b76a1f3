/*
 * Response object carrying the result of a version check (whether a newer version exists, its
 * number, whether the current one is supported, and an update link) together with three lists of
 * config, code and kind entries, each paired with its own update-time string. Fields are filled
 * through setters and read back unchanged; nothing here compares versions or parses the times.
 */
package ren.ebang.model.system;

import java.util.List;

import ren.ebang.model.AllResMsgVo;

public class SystemDataVo extends AllResMsgVo {
	/**
	 * Primitive booleans, so hasNewVersion and support read false when never set, while the String
	 * and List fields read null.
	 */
	private boolean hasNewVersion;
	private String version;
	private boolean support;
	/**
	 * The three update times are held as raw strings; any comparison or parsing has to happen in
	 * the caller.
	 */
	private String configUpdateTime;
	private String codeUpdateTime;
	private String kindUpdateTime;
	private List<SystemConfigVo> configs;
	private List<SystemCodeVo> codes;
	private List<SystemKindsVo> kinds;
	private String updateAppUrl;

	public String getKindUpdateTime() {
		return kindUpdateTime;
	}

	public void setKindUpdateTime(String kindUpdateTime) {
		this.kindUpdateTime = kindUpdateTime;
	}

	public String getCodeUpdateTime() {
		return codeUpdateTime;
	}

	public void setCodeUpdateTime(String codeUpdateTime) {
		this.codeUpdateTime = codeUpdateTime;
	}

	public String getConfigUpdateTime() {
		return configUpdateTime;
	}

	public void setConfigUpdateTime(String configUpdateTime) {
		this.configUpdateTime = configUpdateTime;
	}

	public boolean isHasNewVersion() {
		return hasNewVersion;
	}

	public void setHasNewVersion(boolean hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isSupport() {
		return support;
	}

	public void setSupport(boolean support) {
		this.support = support;
	}

	public List<SystemConfigVo> getConfigs() {
		return configs;
	}

	public void setConfigs(List<SystemConfigVo> configs) {
		this.configs = configs;
	}

	public List<SystemCodeVo> getCodes() {
		return codes;
	}

	public void setCodes(List<SystemCodeVo> codes) {
		this.codes = codes;
	}

	public List<SystemKindsVo> getKinds() {
		return kinds;
	}

	public void setKinds(List<SystemKindsVo> kinds) {
		this.kinds = kinds;
	}

	public String getUpdateAppUrl() {
		return updateAppUrl;
	}

	public void setUpdateAppUrl(String updateAppUrl) {
		this.updateAppUrl = updateAppUrl;
	}

	/**
	 * Prints each list through its elements' own toString, so long lists produce long lines.
	 */
	@Override
	public String toString() {
		return "SystemDataVo [hasNewVersion=" + hasNewVersion + ", version=" + version + ", support=" + support
				+ ", configUpdateTime=" + configUpdateTime + ", codeUpdateTime=" + codeUpdateTime + ", kindUpdateTime="
				+ kindUpdateTime + ", configs=" + configs + ", codes=" + codes + ", kinds=" + kinds + ", updateAppUrl="
				+ updateAppUrl + "]";
	}
}
