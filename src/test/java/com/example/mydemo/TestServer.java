package com.example.mydemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.mydemo.utils.PreferenceUtil;

import chargerserver.ChargerServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in of stubs/server once on a free port and points the app at it. */
public class TestServer {
	private static String baseUrl;

	public static String use() throws Exception {
		if (baseUrl == null) {
			InetSocketAddress address = ChargerServer.start(0, Paths.get("stubs/server")).getAddress();
			baseUrl = "http://127.0.0.1:" + address.getPort() + "/charger/";
		}
		PreferenceUtil.putString("server_url", baseUrl);
		return baseUrl;
	}

	/** An address on this machine where nothing listens, as when the server is down. */
	public static String downUrl() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			return "http://127.0.0.1:" + free.getLocalPort() + "/charger/";
		}
	}

	/** Runs the main looper until the condition holds; background requests post their results to it. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
