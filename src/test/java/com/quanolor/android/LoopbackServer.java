package com.quanolor.android;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * The content server's stand-in on 127.0.0.1: answers every request with one status and body, and
 * keeps the last request's headers and body.
 */
final class LoopbackServer implements AutoCloseable {

	private final HttpServer server;
	volatile Headers requestHeaders;
	volatile byte[] requestBody;

	LoopbackServer(int status, byte[] body) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requestHeaders = exchange.getRequestHeaders();
			requestBody = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Polls a plug-in's isDone as the engine does, for ten seconds at most. */
	static void awaitDone(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
}
