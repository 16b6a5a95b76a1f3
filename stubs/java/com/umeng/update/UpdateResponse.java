// Stand-in for the Umeng update SDK's UpdateResponse: details of an available update (from UmengUpdateAgent's
// setting of the latest published version).
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
}
