/*
 * Exercises the teacher list screen under Robolectric: the filter popup's sex choice and its
 * confirm button must each show a toast, and confirming must close the popup. The order tab must
 * then open a menu whose first entry is named asdfasd.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.model.ItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeacherListActivityTest extends ServerTestBase {

	@Test
	public void filterChoicesAreToastedAndTheOrderMenuOpens() {
		TeacherListActivity a = Robolectric.buildActivity(TeacherListActivity.class).setup().get();
		// The click on the filter tab should leave the filter popup open, which popup() then
		// returns.
		a.findViewById(R.id.tab_select_id).performClick();
		PopupWindow filter = popup();
		View v = filter.getContentView();
		((RadioGroup) v.findViewById(R.id.teache_sex_group)).getChildAt(1).performClick();
		// Child 1 of the sex group is the 女 button; clicking it must toast that label.
		assertEquals("女", ShadowToast.getTextOfLatestToast());
		v.findViewById(R.id.pop_confirm_id).performClick();
		assertEquals("确定", ShadowToast.getTextOfLatestToast());
		// Confirming both toasts 确定 and dismisses the popup, so the old PopupWindow reference must
		// report it hidden.
		assertFalse(filter.isShowing());

		a.findViewById(R.id.tab_order_id).performClick();
		// The order popup's content view is itself the ListView, so the order menu needs no
		// findViewById.
		ListView menu = (ListView) popup().getContentView();
		assertEquals("asdfasd", ((ItemModel) menu.getAdapter().getItem(0)).getName());
	}
}
