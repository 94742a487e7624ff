/*
 * Checks the two-level category picker. Once both lists load, tapping a first-level entry refills
 * the second list. Tapping a second-level entry toasts its name, sets RESULT_OK with its id and
 * finishes.
 */
package com.lorretix.organization.activity;

import static com.lorretix.organization.activity.HomeTabTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older category picker (CategoryActivity, index/*.do), opened for a result as ProjectList does. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest extends ServerTestBase {

	@Test
	public void picksASecondLevelCategory() throws Exception {
		Activity c = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		AdapterView<?> first = (AdapterView<?>) c.findViewById(R.id.listView);
		AdapterView<?> second = (AdapterView<?>) c.findViewById(R.id.subListView);
		// The second list fills on its own before any tap, so the wait needs both lists to have
		// content.
		waitFor("both levels", () -> texts(first).contains("学科") && texts(second).contains("美术"));
		tapItem(first, "语言");
		// The exact string pins both entries and their order, so any leftover entries from the
		// earlier first-level choice would fail it.
		waitFor("languages", () -> texts(second).equals("英语 | 日语 | "));
		tapItem(second, "日语");
		assertEquals("日语", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals("002002", shadowOf(c).getResultIntent().getStringExtra("category_second_id"));
		assertTrue(c.isFinishing());
	}
}
