/*
 * Tests open one per case in try-with-resources so the port is freed between cases, and read path
 * and body once await shows the request has arrived.
 */
package com.belrevex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.Supplier;

/** A test's own server on the loopback address: answers each request with its lines, one a line, and keeps the last request. */
class ReplyServer implements AutoCloseable {
	/**
	 * The web host's port and the media host's question-check port, the two ports the tests expect
	 * the app's requests on.
	 */
	static final int WEB = 80, MEDIA = 3230;

	private final HttpServer server;
	/**
	 * Volatile because the server's handler thread writes them while the test thread reads them.
	 */
	volatile String path, body;

	ReplyServer(int port, String... lines) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			path = exchange.getRequestURI().getPath();
			// Lines are joined with newlines, matching the one-element-a-line replies that
			// WizSafeParser reads.
			byte[] reply = String.join("\n", lines).getBytes(UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	@Override
	public void close() {
		// Stops at once, with no grace period, so the next case can bind the same port.
		server.stop(0);
	}

	/** Runs the main looper until the app's threads have given what is asked for (not null, not false). */
	static <T> T await(Supplier<T> what) {
		// Polls every 20 ms for at most 10 seconds, idling the main looper each round so callbacks
		// posted from the app's threads run; a Boolean false counts as not ready yet.
		for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = what.get();
			if (value != null && !Boolean.FALSE.equals(value)) return value;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
