/*
 * Base for Robolectric tests that talk to a local stubserver.Server. Each test gets a fresh server
 * with the app's stored host pointed at it. Teardown waits for outstanding requests before
 * clearing the queue set, stopping the server and destroying the ImageLoader singleton. The
 * helpers idle the main looper and read what the app did: the next started activity, the latest
 * popup and toast, and the text on screen.
 */
package com.lorretix.organization;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.Server;

/** Runs the replacement server on a free port and points the app's "hostName" setting at it. */
public abstract class ServerTestBase {
	protected Server server;

	@Before
	public void startServer() throws Exception {
		server = new Server(0);
		// commit writes synchronously, so the host is stored before the test's first request reads
		// it.
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("hostName", server.url()).commit();
	}

	@After
	public void stopServer() throws Exception {
		try {
			// A request still running would be answered in the next test, or be retried against the
			// stopped server, and async-http's retry pause (SystemClock.sleep) moves Robolectric's clock.
			waitForRequests();
		} finally {
			// Runs even when the wait timed out, so one stuck test leaves no queue entries,
			// running server or loader state for the next.
			requestQueues().clear();
			server.stop();
			ImageLoader.getInstance().destroy();
		}
	}

	/**
	 * Idles the main looper until no request is in flight: none on an async-http thread, and every
	 * LKHttpRequestQueue answered and handled.
	 */
	protected void waitForRequests() throws Exception {
		// The set is fetched once and read live by the condition, so entries removed as responses
		// are handled show up at each check.
		Set<?> running = requestQueues();
		// A request also counts as running while any thread's stack holds an AsyncHttpRequest
		// frame, which covers requests not tracked by a queue.
		waitFor("the app's requests", () -> running.isEmpty() && Thread.getAllStackTraces().values().stream()
				.flatMap(Arrays::stream).noneMatch(e -> e.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")));
	}

	private static Set<?> requestQueues() throws Exception {
		// running is a private static field, read by reflection with a null target; renaming it or
		// making it other than a Set breaks every test.
		Field f = LKHttpRequestQueue.class.getDeclaredField("running");
		f.setAccessible(true);
		return (Set<?>) f.get(null);
	}

	/** Signs in the seed's user "1" as the app's sign-in screens do: user_id, token and imtoken stored. */
	protected void signInDemoUser() {
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("user_id", "1")
				.putString("token", "demo-token").putString("imtoken", "demo-im-token").commit();
	}

	/** The next screen the app asked to start, once the main looper has run. */
	protected static Intent next() {
		// Idling first lets posted startActivity calls run; getNextStartedActivity removes the
		// intent it returns, so each call gives the next one, or null when none is left.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The popup window shown last. */
	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Every text the screen shows (see texts). */
	protected static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text shown under the view, in layout order, each followed by " | ". */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// isShown drops text inside hidden or gone parents and empty texts are skipped, so only
		// readable text is listed.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		// Depth-first, a view's own text before its children's: a layout showing "Name" then
		// "Save" gives "Name | Save | ".
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Idles the main looper until the condition holds; fails after 30 s. */
	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// The deadline uses System.currentTimeMillis, so the 30 s limit runs on the JVM's clock
		// while the looper is idled.
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// Each round idles before checking, so a condition already true returns after one
			// idle.
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			// The short sleep gives the server and HTTP threads time to post their results to the
			// main looper before the next idle.
			Thread.sleep(20);
		}
	}
}
