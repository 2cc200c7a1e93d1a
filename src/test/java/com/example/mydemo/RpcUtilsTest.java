/*
 * Exercises RpcUtils and the shared ConnectionManager: five request threads run at once while a
 * sixth waits, and a request reports a server that is down, a body that is not JSON and a body of
 * null. The listener records each callback in heard, and ask returns that list after the request
 * thread ends.
 */
package com.example.mydemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.mydemo.app.AppContext;
import com.example.mydemo.rpc.ConnectionManager;
import com.example.mydemo.rpc.RpcUtils;
import com.example.mydemo.utils.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RpcUtils' request queue and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class RpcUtilsTest {
	/**
	 * Synchronized because the listener runs on request threads while the test thread reads the
	 * list.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Records only which callback fired, or the error text.
	 */
	private final RpcUtils rpc = new RpcUtils(new RpcUtils.OnHttpResultListener() {
		public void onDataLoaded(JSONObject jsonObject) {
			heard.add("object");
		}

		public void onDataLoaded(JSONArray jsonArray) {
			heard.add("array");
		}

		public void onDataError(String errorMessage) {
			heard.add(errorMessage);
		}
	});

	@Test
	public void fiveRunAtOnceAndTheSixthWaitsForOneToComplete() throws Exception {
		// Holds all six threads back until the running ones have been checked.
		CountDownLatch release = new CountDownLatch(1);
		List<Thread> threads = new ArrayList<Thread>();
		for (int i = 0; i < 6; i++) {
			threads.add(new Thread() {
				public void run() {
					try {
						release.await();
					} catch (InterruptedException e) {
					}
					// Each finishing thread reports back, which must free a slot for the waiting
					// one.
					ConnectionManager.getInstance().didComplete(this);
				}
			});
			// After the loop the first five pushed must be running and the sixth still unstarted.
			ConnectionManager.getInstance().push(threads.get(i));
		}
		for (Thread thread : threads.subList(0, 5)) {
			assertTrue(thread.isAlive());
		}
		assertEquals(Thread.State.NEW, threads.get(5).getState());
		release.countDown();
		// Gives the sixth up to five seconds to be started after the others complete, then up to
		// five more to finish.
		long end = System.currentTimeMillis() + 5000;
		while (threads.get(5).getState() == Thread.State.NEW && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		threads.get(5).join(5000);
		assertEquals(Thread.State.TERMINATED, threads.get(5).getState());
	}

	@Test
	public void serverDownSaysNetworkError() throws Exception {
		// downUrl gives an address nothing answers, so the request ends in the network error text.
		assertEquals(Arrays.asList("网络连接错误，请检查网络"), ask(TestServer.downUrl()));
	}

	@Test
	public void bodyNotJsonSaysSoOnceAndNullBodyIsNoData() throws Exception {
		// One-element array so the handler lambda sees the reply changed between requests.
		String[] reply = {"<html>busy</html>"};
		// Port 0 lets the system pick a free loopback port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/charger/";
			// A body that is not JSON yields exactly one error callback.
			assertEquals(Arrays.asList("网络连接错误，请检查网络"), ask(url));
			// heard accumulates across calls, so it is cleared between requests.
			heard.clear();
			reply[0] = "null\n";
			// A null body is reported through the array callback.
			assertEquals(Arrays.asList("array"), ask(url));
		} finally {
			server.stop(0);
		}
	}

	/** One request through RpcUtils to the given base address; what its listener heard. */
	private List<String> ask(String baseUrl) throws Exception {
		// RpcUtils reads the base address from this preference.
		PreferenceUtil.putString("server_url", baseUrl);
		// getJson returns the request thread; joining it, for at most 30 s, lets the listener run
		// before heard is read.
		rpc.getJson((AppContext) RuntimeEnvironment.getApplication(), new ArrayList<Object>(), "serchStation.tdt", "")
				.join(30000);
		return heard;
	}
}
