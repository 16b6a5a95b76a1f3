// Stand-in for the Umeng update SDK's UpdateResponse: details of an available update (never produced here,
// there is no update server).
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
}
