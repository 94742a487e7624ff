package com.lorretix.organization;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorretix.organization.client.ApplicationEnvironment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import stubserver.Server;

/** Runs the replacement server on a free port and points the app's "hostName" setting at it. */
public abstract class ServerTestBase {
	protected Server server;

	@Before
	public void startServer() throws Exception {
		server = new Server(0);
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("hostName", server.url()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
		ImageLoader.getInstance().destroy();
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}
}
