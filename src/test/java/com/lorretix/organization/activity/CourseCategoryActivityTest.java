/*
 * Checks that with the categories table cleared, the category screen finishes its requests and
 * shows an empty first-level list.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseCategoryActivityTest extends ServerTestBase {

	@Test
	public void noCategoriesShowAnEmptyList() throws Exception {
		server.store.table("categories").clear();
		CourseCategoryActivity a = Robolectric.buildActivity(CourseCategoryActivity.class).setup().get();
		// The expected state, zero rows, is also the state before any reply, so the test waits for
		// requests to finish rather than for a list condition.
		waitForRequests();
		assertEquals(0, ((ListView) a.findViewById(R.id.listView)).getCount());
	}
}
