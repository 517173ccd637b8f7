/*
 * Keeps one lazily created shared loader that starts each download on a new thread and answers
 * status queries from the latest run. Before any load, or after releaseContent, isDone and
 * hasError return false and getProgress returns 0. releaseContent only asks the run to stop and
 * does not wait for its thread.
 */
package com.quanolor.android;

import android.util.Log;

public class UrlToFileLoader {

	UrlDumpRun dumpRun;
	Thread dumpRunThread;
	
	static UrlToFileLoader instance = null;

	public static Object getInstance() {
		if (instance == null) {
			instance = new UrlToFileLoader();
		} 
		return instance;
	}
	
	public static void releaseInstance() {
		instance = null;
	}

	public boolean loadUrlToFile(String urlString, String filePathString) {
		Log.d("vpplugin", "loadUrlToFile(" + urlString + ", " + filePathString + ")");
		dumpRun = new UrlDumpRun(urlString, filePathString);
		dumpRunThread = new Thread(dumpRun);
		dumpRunThread.start();
		// Returns true before the download has made progress; failures surface later through
		// hasError.
		return true;
	}

	public void releaseContent() {
		if (dumpRun != null) {
			dumpRun.mayQuit();
		}
		dumpRun = null;
		dumpRunThread = null;
	}

	public boolean isDone() {
		return dumpRun != null ? dumpRun.isDone() : false;
	}

	public boolean hasError() {
		return dumpRun != null ? dumpRun.hasError() : false;
	}
	
	public float getProgress() {
		return dumpRun != null ? dumpRun.getProgress() : 0;
	}
}
