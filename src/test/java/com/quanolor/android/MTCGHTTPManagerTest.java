/*
 * Runs MTCGHTTPManager.load against a loopback server and checks the callbacks that
 * ShadowMTCGHTTPManager records, one line per callback, prefixed by the request id. The @Before
 * step installs Android's HTTP handler before any request is made. Each test uses its own id,
 * because received and contents are static and keep entries from earlier tests, and load filters
 * by that id. The tests cover a GET's code, headers, body and completion order, a POST's body and
 * headers, a 404's error body, and a refused connection.
 */
package com.quanolor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMTCGHTTPManager.class)
public class MTCGHTTPManagerTest {

	@Before
	public void installAndroidHttp() {
		ShadowMTCGHTTPManager.installAndroidHttp();
	}

	/** Runs a request as the engine does and gives what the engine received for it, in order. */
	@SafeVarargs
	private static List<String> load(long id, String url, String method, byte[] content, Map.Entry<String, String>... properties) throws Exception {
		// Waits at most ten seconds for the request, throwing TimeoutException after that, and
		// only then reads the recorded lines.
		Future<Long> task = MTCGHTTPManager.load(id, 5000, 5000, url, method, properties, content, true);
		task.get(10, TimeUnit.SECONDS);
		List<String> got = new ArrayList<String>();
		// Iterating a Collections.synchronizedList needs its lock held by hand, or a callback
		// adding a line could break the loop.
		synchronized (ShadowMTCGHTTPManager.received) {
			for (String line : ShadowMTCGHTTPManager.received) {
				// The trailing space keeps id 1 from also matching lines of id 10 or 11.
				if (line.startsWith(id + " ")) {
					got.add(line.substring((id + " ").length()));
				}
			}
		}
		return got;
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void getReportsCodeHeadersBodyAndCompletionInOrder() throws Exception {
		try (LoopbackServer server = new LoopbackServer(200, bytes("hello engine"))) {
			List<String> got = load(1, server.url("/data"), "GET", new byte[0]);

			assertEquals("code 200", got.get(0));
			// "hello engine" is 5 + 1 + 6 = 12 bytes, so both the header and the content line say
			// 12.
			int length = got.indexOf("field Content-length: 12");
			int content = got.indexOf("content 12 bytes");
			// The header line must come after the code at index 0 and before the body; the list is
			// printed if not.
			assertTrue(got.toString(), 0 < length && length < content);
			assertEquals("complete", got.get(got.size() - 1));
			// contents is keyed by Long, so 1L is needed; an int 1 would box to Integer and find
			// nothing.
			assertArrayEquals(bytes("hello engine"), ShadowMTCGHTTPManager.contents.get(1L).toByteArray());
		}
	}

	@Test
	public void postSendsItsBodyAndRequestHeaders() throws Exception {
		try (LoopbackServer server = new LoopbackServer(200, bytes("ok"))) {
			List<String> got = load(2, server.url("/save"), "POST", bytes("score=42"), MTCGHTTPManager.headerEntry("X-Game-Token", "t0k3n"));

			assertEquals("code 200", got.get(0));
			assertArrayEquals(bytes("score=42"), server.requestBody);
			assertEquals("t0k3n", server.requestHeaders.getFirst("X-Game-Token"));
		}
	}

	@Test
	public void notFoundReportsItsCodeAndErrorBody() throws Exception {
		try (LoopbackServer server = new LoopbackServer(404, bytes("no such file"))) {
			List<String> got = load(3, server.url("/missing"), "GET", new byte[0]);

			// A 404 still arrives as a code line, and its body is still delivered as content
			// before complete.
			assertEquals("code 404", got.get(0));
			assertEquals("complete", got.get(got.size() - 1));
			assertArrayEquals(bytes("no such file"), ShadowMTCGHTTPManager.contents.get(3L).toByteArray());
		}
	}

	@Test
	public void anUnreachablePortEndsInError() throws Exception {
		int port;
		// Binds a free port and closes it at once, so nothing listens there when the request is
		// made.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		List<String> got = load(4, "http://127.0.0.1:" + port + "/", "GET", new byte[0]);

		// Only one line may arrive: no code, fields or complete, just the error whose first line
		// names the connect exception.
		assertEquals(1, got.size());
		assertTrue(got.get(0), got.get(0).startsWith("error java.net.ConnectException"));
	}
}
