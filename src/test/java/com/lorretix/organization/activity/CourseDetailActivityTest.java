/*
 * Tests the course detail screen. courseOfOrg1 reaches it as a user would: it opens organisation
 * 1, switches to the courses tab, clicks the first row and returns the Intent that starts the
 * detail. The tests cover the trial sign-up dialog, the consult chat link and the buy button. They
 * also check that a trial request sent with a rejected token sends the user to sign-in and stores
 * nothing.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.model.ClassModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest extends ServerTestBase {

	/** Course row 0 of organisation 1's courses page, as the organisation screen opens it. */
	Intent courseOfOrg1() throws Exception {
		Intent open = new Intent().putExtra("id", "1");
		OrgDetailActivityFragment org = Robolectric.buildActivity(OrgDetailActivityFragment.class, open).setup().get();
		// The wait for the course text comes before the tab switch, so the course list has rows
		// when row 0 is clicked.
		waitFor("courses", () -> texts(org.getWindow().getDecorView()).contains("钢琴启蒙课"));
		org.findViewById(R.id.teacher_tab_two).performClick();
		AdapterView<?> list = (AdapterView<?>) org.findViewById(R.id.course_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return shadowOf(org).getNextStartedActivity();
	}

	@Test
	public void trialSignUpConsultAndBuy() throws Exception {
		signInDemoUser();
		CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class, courseOfOrg1()).setup().get();
		assertTrue(texts(course.getWindow().getDecorView()).contains("钢琴启蒙课 | 星光钢琴艺术中心 | 150元"));
		TextView trial = (TextView) course.findViewById(R.id.shiting);
		trial.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.commitbutton).performClick();
		waitFor("applied", () -> trial.getText().toString().equals("已报名试听"));
		// The store must hold a tryout for user 1 that names course 1.
		assertEquals("1", server.store.where("tryouts", "uid", "1").get(0).get("course_id"));
		// Once the label shows the applied state, a second press must only toast.
		trial.performClick();
		assertEquals("已经申请试听", ShadowToast.getTextOfLatestToast());
		course.findViewById(R.id.zixun).performClick();
		// A one-element array lets the lambda keep the Intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] chat = new Intent[1];
		waitFor("chat", () -> (chat[0] = shadowOf(course).getNextStartedActivity()) != null);
		// The chat target is the organisation id with the prefix org_, carried along with the
		// title as query parameters of the Intent's data.
		assertEquals("org_1 星光钢琴艺术中心", chat[0].getData().getQueryParameter("targetId") + " " + chat[0].getData().getQueryParameter("title"));
		course.findViewById(R.id.goumai).performClick();
		Intent buy = shadowOf(course).getNextStartedActivity();
		assertEquals(OrgCommitOrder.class.getName(), buy.getComponent().getClassName());
		assertEquals("钢琴启蒙课", ((ClassModel) buy.getSerializableExtra("model")).course_name);
	}

	@Test
	public void trialWithAStaleTokenOpensSignIn() throws Exception {
		// The model is built by hand so the screen offers a trial that has not been applied for,
		// without fetching anything first.
		ClassModel model = new ClassModel();
		model.id = "3";
		model.org_id = "2";
		model.is_try = "1";
		model.is_apply = "0";
		// User 1 is paired with the token "old" in place of a signed-in session, so the trial
		// request meets a token the server rejects.
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("user_id", "1").putString("token", "old").commit();
		CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class,
				new Intent().putExtra("model", model)).setup().get();
		course.findViewById(R.id.shiting).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.commitbutton).performClick();
		Intent[] login = new Intent[1];
		waitFor("sign-in", () -> (login[0] = shadowOf(course).getNextStartedActivity()) != null);
		assertEquals(NewLoginActivity.class.getName(), login[0].getComponent().getClassName());
		// The refused request must leave the tryouts table empty.
		assertTrue(server.store.table("tryouts").isEmpty());
	}
}
