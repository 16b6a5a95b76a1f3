// Stand-in for the EaseMob SDK's FileMessageBody: a body carrying a file, by local path and (once uploaded by a
// relay) remote URL.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	String localUrl;
	String remoteUrl;
	String fileName;

	FileMessageBody(File file) {
		if (file != null) {
			localUrl = file.getAbsolutePath();
			fileName = file.getName();
		}
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}
}
