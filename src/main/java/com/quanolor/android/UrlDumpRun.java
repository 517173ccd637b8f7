/*
 * Downloads one URL into a file on a background thread, copying it in 1 KB reads and deriving
 * progress from the content length. Other threads poll progress, done and hasError, and mayQuit
 * stops the copy after the current read. Any exception is logged and sets hasError. done is set
 * only after the streams are closed and the connection is released.
 */
package com.quanolor.android;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlDumpRun implements Runnable {

	String urlString;
	String filePathString;
	volatile float progress;
	volatile boolean mayQuitFlag;
	volatile boolean done = false;
	volatile boolean hasError = false;
	
	public  UrlDumpRun(String urlString, String filePathString) {
		this.urlString = urlString;
		this.filePathString = filePathString;
		this.progress = 0;
		this.mayQuitFlag = false;
	}
	
	@Override
	public void run() {
		FileOutputStream output = null;
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		
		try {
			Log.d("vpplugin", "UrlDumpRun started(" + urlString + ")");
			URL url = new URL(urlString);
			
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			inputStream = urlConnection.getInputStream();
			File saveFile = new File(filePathString);
			output = new FileOutputStream(saveFile);
			int totalSize = urlConnection.getContentLength();
			int downloadedSize = 0;
			byte[] buffer = new byte[1024];
			int bufferLength=0;
			while ((bufferLength = inputStream.read(buffer)) > 0 ) {
				output.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;				
				// Without a content length, getContentLength returns -1 and progress stays 0;
				// after 2048 of 4096 bytes it is 0.5.
				progress = totalSize > 0 ? (float)downloadedSize / (float)totalSize : 0;
				if (mayQuitFlag) {
					// Stopping here keeps the partial file and does not set hasError.
					break;
				}
			}
			// The finally block closes the stream again, which has no effect on a FileOutputStream
			// that is already closed.
			output.close();
		} catch (Exception e) {
			Log.w("vpplugin", e.toString());
			hasError = true;
		}
		finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			done = true;
			Log.d("vpplugin", "UrlDumpRun done(" + urlString + ")");
		}
	}

	public void mayQuit() {
		mayQuitFlag = true;
	}
	
	public boolean isDone() {
		return done;
	}

	public boolean hasError() {
		return hasError;
	}
	
	public float getProgress() {
		return progress;
	}
}
