/*
 * Stand-in for the game engine's native side, which is not rebuilt here: a Robolectric shadow that
 * takes MTCGHTTPManager's five native callbacks, prints what the engine receives and keeps it for
 * the tests to read. Use it with @Config(shadows = ShadowMTCGHTTPManager.class).
 */
package com.quanolor.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(value = MTCGHTTPManager.class, isInAndroidSdk = false)
public class ShadowMTCGHTTPManager {

	/** Each callback as "id name value", in the order the engine got them. */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** The body bytes that each request id delivered. */
	public static final Map<Long, ByteArrayOutputStream> contents = new ConcurrentHashMap<Long, ByteArrayOutputStream>();

	/**
	 * Puts Android's own HTTP stack behind URL, as a device has it, once per JVM (URL takes one
	 * factory); a second call, from another Robolectric sandbox too, finds it there.
	 */
	public static void installAndroidHttp() {
		try {
			URL.setURLStreamHandlerFactory(p -> "http".equals(p) ? new com.android.okhttp.HttpHandler() : null);
		} catch (Error alreadyInstalled) {
		}
	}

	@Implementation
	protected static void onResponseCode(long id, int responseCode) {
		receive(id + " code " + responseCode);
	}

	@Implementation
	protected static void onNextField(long id, String key, String value) {
		receive(id + " field " + key + ": " + value);
	}

	@Implementation
	protected static void onNextContent(long id, byte[] bytes, int offset, int count) {
		contents.computeIfAbsent(id, k -> new ByteArrayOutputStream()).write(bytes, offset, count);
		receive(id + " content " + count + " bytes");
	}

	@Implementation
	protected static void onError(long id, String what) {
		receive(id + " error " + what.split(System.lineSeparator())[0]);
	}

	@Implementation
	protected static void onComplete(long id, HttpURLConnection urlConnection) {
		receive(id + " complete");
	}

	private static void receive(String line) {
		System.out.println("engine: " + line);
		received.add(line);
	}
}
