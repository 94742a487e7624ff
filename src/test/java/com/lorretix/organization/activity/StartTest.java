/*
 * Launches the app's main tab screen under Robolectric against the test server and checks that its
 * first tab is the organisation home screen, filled from server answers. The test waits until text
 * from three separate answers is on screen, then checks for the default area, a hot type, the "更多"
 * tile and a nearby organisation from the seed.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

	@Test
	public void launcherOpensOnTheHomeTabFilledFromTheServer() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The current activity is read before anything loads, so the instanceof check covers the
		// tab the launcher opened on its own.
		Activity home = main.getCurrentActivity();
		View screen = main.getWindow().getDecorView();
		// the area, the hot types and the nearby organisations come in separate answers
		waitFor("the home tab filled", () -> texts(screen).contains("师资力量") && texts(screen).contains("更多")
				&& texts(screen).contains("彩虹舞蹈学校"));
		System.out.println("First screen shows: " + texts(screen));
		assertTrue(home instanceof TabIndexOrgActivity);
		// the default area, the hot types with the "more" tile, and the nearby organisations of the seed
		for (String shown : new String[] {"北京", "钢琴", "更多", "彩虹舞蹈学校"}) {
			assertTrue(shown, texts(screen).contains(shown));
		}
	}
}
