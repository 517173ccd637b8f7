/*
 * Runs HTTP requests for native code and streams each result back through native callbacks keyed
 * by the caller's id. load wraps the request in a callable and a FutureTask, submits the task to a
 * fixed thread pool and returns it so the caller can cancel it. A successful request reports the
 * response code, then each header, then the body in chunks, then onComplete. Any throwable,
 * cancellation included, ends in one onError with the stack trace instead. Cancellation is checked
 * before connecting, before reading the body and after each body chunk.
 */
package com.quanolor.android;

import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class MTCGHTTPManager {

	/**
	 * Implemented in native code; the id ties each callback to the request that load started.
	 */
	private static native void onNextField(long id, String key, String value);
	private static native void onNextContent(long id, byte[] bytes, int offset, int count);
	private static native void onError(long id, String what);
	private static native void onResponseCode(long id, int responseCode);
	private static native void onComplete(long id, HttpURLConnection urlConnection);
	
	@SuppressWarnings("unused")
	public static HTTPHeaderEntry headerEntry(String key, String value){
		return new HTTPHeaderEntry(key, value);
	}
	
	@SuppressWarnings("unused")
	public static HTTPTask load(long id, int connectTimeout, int readTimeout, String url, String method, Map.Entry<String, String>[] properties, byte[] content, boolean trusted){
		HTTPCallable callable = new HTTPCallable(id, connectTimeout, readTimeout, url, method, properties, content, trusted);
		HTTPTask task = new HTTPTask(callable);
		task.execute();
		return task;
	}
	
	//Task run on a shared thread pool
	private static class HTTPTask extends FutureTask<Long>{
	
		/**
		 * Shared by all tasks; with N processors at most N requests run at once and the rest wait
		 * in the queue.
		 */
		private static Executor executor;
		
		static {
			int cpuCount = Runtime.getRuntime().availableProcessors();
			executor = Executors.newFixedThreadPool(cpuCount);
		}

		//Constructor
		public HTTPTask(HTTPCallable callable) {
			super(callable);
			// Gives the callable this task as its future so call can see a cancel made through the
			// task that load returned; this is set before execute submits the task.
			callable.future = this;
		}
		
		//Submit task to queue pool
		private void execute() {
			executor.execute(this);
        }
		
	}
	
	
	//Performs the HTTP request and reports results to native code
	private static class HTTPCallable implements Callable<Long>{
		
		private final static int BUFFER_SIZE = 8192;
		/**
		 * Polled from call on the pool thread to notice cancel requests made from other threads.
		 */
		private Future<Long> future;
		
		private long id;
		private int connectTimeout;
		private int readTimeout;
		private String url;
		private String method;
		private Map.Entry<String, String>[] properties;
		private byte[] content;
		private boolean trusted;
		
		static{
			// Disables connection reuse on releases older than Froyo.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}
		}
		
		private static SSLSocketFactory createSslSocketFactory(){
			SSLSocketFactory ssf = null;
			try 
			{
				SSLContext sc = SSLContext.getInstance("TLS");
				// Null key and trust managers make the context use the platform defaults.
				sc.init(null, null, new SecureRandom());
				ssf = sc.getSocketFactory();
			} 
			catch (Throwable e)
			{
				// Any failure yields null, which is passed on to setSSLSocketFactory unchanged.
				ssf = null;
			}			
			return ssf;
		}
		
		//Constructor
		public HTTPCallable(long id, int connectTimeout, int readTimeout, String url, String method, Map.Entry<String, String>[] properties, byte[] content, boolean trusted) {
			this.id = id;
			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
			this.url = url;
			this.method = method;
			this.properties = properties;
			this.content = content;	
			this.trusted = trusted;
		}

		public Long call() {
			
			long bytesRead = 0;
			
			try {
				
				if(future.isCancelled()){
					throw new CancellationException();
				}

				URL requestUrl = new URL(url);
				HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
				// Use a separate TLS socket factory when the request is not marked as trusted
				if (!trusted && urlConnection instanceof HttpsURLConnection) {
 					HttpsURLConnection sslConnection = (HttpsURLConnection) urlConnection;
 					SSLSocketFactory sslSocketFactory = createSslSocketFactory();
 					sslConnection.setSSLSocketFactory(sslSocketFactory);
 				}
				urlConnection.setConnectTimeout(connectTimeout);
				urlConnection.setReadTimeout(readTimeout);

				urlConnection.setRequestMethod(method);

				// Each pair becomes a request header; setRequestProperty replaces an earlier value
				// with the same key.
				for(int i = 0, n = properties.length; i < n; ++i){
					urlConnection.setRequestProperty(properties[i].getKey(), properties[i].getValue());
				}

				// A body is sent only for non-empty content, and fixed-length mode streams exactly
				// content.length bytes.
				if (content.length > 0) {
					urlConnection.setDoOutput(true);
					urlConnection.setFixedLengthStreamingMode(content.length);
					
					OutputStream outputStream =	urlConnection.getOutputStream();
					try {
						outputStream.write(content);
					}
					finally {
						outputStream.close();
					}
				}	
			
				// Sends the request if it has not been sent yet, so the response code is reported
				// before any header or body callback.
				int responseCode = urlConnection.getResponseCode();					
				onResponseCode(id, responseCode);
				
				String key;
				// Walks header fields by index until the connection returns a null key.
				for (int index = 0; (key = urlConnection.getHeaderFieldKey(index)) != null; index += 1) {
					String value = urlConnection.getHeaderField(index);
					onNextField(id, key, value);
				}	
 
				byte[] buffer = new byte[BUFFER_SIZE];

				//Get stream, may return error stream as well
				InputStream inputStream = urlConnection.getErrorStream();
				// getErrorStream is null when there is no error body, so the normal response
				// stream is read instead.
				if (inputStream == null) {
					inputStream = urlConnection.getInputStream();
				}
				
				try {
					if(future.isCancelled()){
						throw new CancellationException();
					}
					// Every chunk is passed from the same buffer, so native code must use the
					// bytes before the next read overwrites them.
					for (int bytesReadForReadOp = inputStream.read(buffer, 0, BUFFER_SIZE); bytesReadForReadOp != -1; bytesReadForReadOp = inputStream.read(buffer, 0, BUFFER_SIZE)) {
						onNextContent(id, buffer, 0, bytesReadForReadOp);
						bytesRead += bytesReadForReadOp;
						//Check if cancel was called from other thread
						if(future.isCancelled()){
							throw new CancellationException();
						}
					}
				}
				finally {
					inputStream.close();
				}
				
				// Reached only after the whole body was read without cancellation or error.
				onComplete(id, urlConnection);
			} catch (Throwable e)
			{
				// Builds the exception text followed by one stack frame per line for onError.
				StringBuilder stringBuilder = new StringBuilder(e.toString());
				String lineSeparator = System.getProperty("line.separator");
				for (StackTraceElement element : e.getStackTrace()) {
					stringBuilder.append(lineSeparator);
					stringBuilder.append(element.toString());
				}
				onError(id, stringBuilder.toString());
			}
			
			// Returns the number of body bytes read, including the partial count when an error
			// occurred.
			return bytesRead;
		}
	}
	
	/**
	 * Immutable key and value pair; the subclass adds no behavior of its own.
	 */
	private static class HTTPHeaderEntry extends AbstractMap.SimpleImmutableEntry<String, String> {
		
		public HTTPHeaderEntry(String key, String value){
			super(key, value);
		}
		
	}
	

}
