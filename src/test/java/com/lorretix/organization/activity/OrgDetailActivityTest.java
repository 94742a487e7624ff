/*
 * Checks the two older organisation screens through shared helpers, each built with organisation
 * id 2. One shows the name and finishes on back. The other taps zixun before any detail has loaded
 * and expects no activity to start. consultBeforeTheDetail is static so that
 * OrgDetailActivityFragmentTest can reuse it.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.client.ApplicationEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older organisation screens, which nothing opens: from an explicit Intent with the "id" they read. */
@RunWith(RobolectricTestRunner.class)
public class OrgDetailActivityTest extends ServerTestBase {

	void showsTheOrganisationAndGoesBack(Class<? extends Activity> screen) throws Exception {
		signInDemoUser();
		Activity org = Robolectric.buildActivity(screen, new Intent().putExtra("id", "2")).setup().get();
		waitFor("detail", () -> texts(org.getWindow().getDecorView()).contains("彩虹舞蹈学校"));
		org.findViewById(R.id.btn_back).performClick();
		// btn_back finishes the screen rather than starting another.
		assertTrue(org.isFinishing());
	}

	/** Consult tapped before the detail came (here it never does: the host serves nothing) opens no chat. */
	static void consultBeforeTheDetail(Class<? extends Activity> screen, String host) {
		// Appending none/ makes every request miss, so no detail ever arrives. The preference
		// stays changed for the rest of the test.
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("hostName", host + "none/").commit();
		Activity org = Robolectric.buildActivity(screen, new Intent().putExtra("id", "2")).setup().get();
		org.findViewById(R.id.zixun).performClick();
		// null from next() means the tap started no Intent at all.
		assertNull(next());
	}

	@Test
	public void consultBeforeTheDetailOpensNothing() throws Exception {
		signInDemoUser();
		consultBeforeTheDetail(OrgDetailActivity.class, server.url());
		consultBeforeTheDetail(OrgDetailActivityOther.class, server.url());
	}

	@Test
	public void orgDetailActivity() throws Exception {
		showsTheOrganisationAndGoesBack(OrgDetailActivity.class);
	}

	@Test
	public void orgDetailActivityOther() throws Exception {
		showsTheOrganisationAndGoesBack(OrgDetailActivityOther.class);
	}
}
