// Stand-in for the Baidu speech SDK's SpeechLogger: debug logging only, kept silent.
package com.baidu.speechsynthesizer.publicutility;

public class SpeechLogger {
	public static void logD(String msg) {
	}

	public static void logV(String msg) {
	}
}
