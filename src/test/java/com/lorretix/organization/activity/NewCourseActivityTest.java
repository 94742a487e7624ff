/*
 * Loads the course page in NewCourseActivity and plays the page's script by hand. send() cuts the
 * course JSON out of the served HTML and passes it to the registered android bridge from a
 * separate thread. The test then signs up for a trial, sends the page again so it reports the
 * trial, and checks that the buy button passes the course on.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.model.ClassModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewCourseActivityTest extends ServerTestBase {

	/**
	 * The page's forAndroid(): it hands its course (ClassModel JSON) to the "android" bridge, which
	 * the WebView calls on a thread of its own.
	 */
	void send(WebView web, String url) throws Exception {
		String page = MyPlanTest.get(url);
		// The JSON sits between "var course=" (11 characters) and ";function forAndroid", so the
		// substring starts right after the equals sign.
		String json = page.substring(page.indexOf("var course=") + 11, page.indexOf(";function forAndroid"));
		NewCourseActivity.TheJavascriptInterface bridge = (NewCourseActivity.TheJavascriptInterface) shadowOf(web)
				.getJavascriptInterface("android");
		// Exceptions on the bridge thread never reach JUnit, so they are kept in this array and
		// asserted null after join.
		Throwable[] failed = new Throwable[1];
		Thread bridgeThread = new Thread(() -> bridge.sendDate(json));
		bridgeThread.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
		bridgeThread.start();
		bridgeThread.join();
		assertEquals(null, failed[0]);
		// Idling the main looper runs whatever the bridge posted back to the UI thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theCoursePageSignsUpForATrialAndBuys() throws Exception {
		signInDemoUser();
		NewCourseActivity course = Robolectric.buildActivity(NewCourseActivity.class, new Intent()
				.putExtra("id", "1").putExtra("tilte", "钢琴启蒙课").putExtra("org_id", "1")).setup().get();
		WebView web = (WebView) course.findViewById(R.id.org_detail);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page URL carries cat_id from the id extra, uid from the signed-in user, and org_id.
		assertEquals(server.url() + "api/stu2/org/course_details?cat_id=1&uid=1&org_id=1", url);
		send(web, url);
		View trial = course.findViewById(R.id.shiting);
		waitFor("trial offered", () -> trial.getVisibility() == View.VISIBLE);
		trial.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.commitbutton).performClick();
		TextView trialText = (TextView) course.findViewById(R.id.shiting_text);
		waitFor("applied", () -> trialText.getText().toString().equals("已预约试听"));
		// The tryout is stored for user 1 against course 1.
		assertEquals("1", server.store.where("tryouts", "uid", "1").get(0).get("course_id"));
		send(web, url); // the page again, now telling the trial was asked for
		course.findViewById(R.id.shiting).performClick();
		// A second trial tap must only toast that a trial was already asked for.
		assertEquals("已经申请试听", ShadowToast.getTextOfLatestToast());
		course.findViewById(R.id.goumai_id).performClick();
		ClassModel bought = (ClassModel) shadowOf(course).getNextStartedActivity().getSerializableExtra("model");
		assertEquals("1", bought.cat_id);
	}
}
