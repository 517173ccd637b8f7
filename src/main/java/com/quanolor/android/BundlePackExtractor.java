/*
 * Keeps one lazily created shared extractor that starts each extraction on its own thread and
 * forwards status queries to the latest run. Starting a new extraction replaces the tracked run
 * without stopping the previous one. releaseContent asks the run to stop and drops it; after that,
 * and before any start, the getters report not done, no error and zero progress.
 */
package com.quanolor.android;

import android.util.Log;

public class BundlePackExtractor {

	BundlePackExtractRun extractRun;
	Thread extractRunThread;

	static BundlePackExtractor instance = null;

	public static Object getInstance() {
		if (instance == null) {
			instance = new BundlePackExtractor();
		} 
		return instance;
	}
	
	public static void releaseInstance() {
		instance = null;
	}
	
	public boolean extractBundlePack(String filePathString, String outDirString) {
		Log.d("vpplugin", "extractBundlePack(" + filePathString + ", " + outDirString + ")");
		extractRun = new BundlePackExtractRun(filePathString, outDirString);
		extractRunThread = new Thread(extractRun);
		extractRunThread.start();
		// Returns true as soon as the thread starts; extraction failures show up later through
		// hasError.
		return true;
	}
	
	public void releaseContent() {
		if (extractRun != null) {
			extractRun.mayQuit();
		}
		extractRun = null;
		extractRunThread = null;
	}

	public boolean isDone() {
		return extractRun != null ? extractRun.isDone() : false;
	}

	public boolean hasError() {
		return extractRun != null ? extractRun.hasError() : false;
	}

	public float getProgress() {
		return extractRun != null ? extractRun.getProgress() : 0;
	}
}
