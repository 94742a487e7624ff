/*
 * Drives the address list against the test server's store, starting each test signed in with one
 * seeded default address for user 1. Each test goes through the add or update form, then checks
 * both the rows in the addresses table and the list. Because the list fetches again on resume, the
 * tests pause and resume the controller after a form finishes. Buttons are pressed through
 * StudentInfoActivityTest.opened, and the Intent it returns builds the next screen.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorretix.organization.activity.StudentInfoActivityTest.opened;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddressListActivityTest extends ServerTestBase {

	private ActivityController<AddressListActivity> controller;
	private ListView list;

	@Before
	public void open() throws Exception {
		signInDemoUser();
		controller = Robolectric.buildActivity(AddressListActivity.class).setup();
		list = controller.get().findViewById(R.id.address_list);
		// Setup blocks until the adapter holds exactly the one seeded row, so the tests can index
		// row 0 without racing the first fetch.
		waitFor("the seed address", () -> list.getAdapter().getCount() == 1);
	}

	private List<Map<String, Object>> stored() {
		// The tests rely on index 0 being the seeded address and index 1 being the one the add
		// form stored.
		return server.store.where("addresses", "user_id", "1");
	}

	private View row(int i) {
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
		// can be read without the ListView having laid out its children.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Picks a city in the province/city picker: province, then city, by position. */
	private void pick(Activity form, int province, int city) throws Exception {
		// The click is repeated inside the wait until a popup shows, because the first clicks may
		// come before the province data is ready.
		waitFor("the provinces", () -> {
			form.findViewById(R.id.select_tag).performClick();
			return popup() != null;
		});
		View pop = popup().getContentView();
		ListView provinces = pop.findViewById(R.id.province_list);
		// The clicked view is null, so this works only while the screen's listeners use the
		// position or id alone.
		provinces.performItemClick(null, province, province);
		ListView cities = pop.findViewById(R.id.city_list_right);
		// The city list is read from the same popup after the province click has filled it.
		cities.performItemClick(null, city, city);
	}

	@Test
	public void addWithThePickerAsTheNewDefault() throws Exception {
		assertEquals("天河区体育西路100号", text(row(0), R.id.detail_address));
		assertTrue(((CheckBox) row(0).findViewById(R.id.is_default)).isChecked());
		Intent it = opened(controller.get().findViewById(R.id.add_pic));
		AddressAdd add = Robolectric.buildActivity(AddressAdd.class, it).setup().get();
		// With no area picked, saving must be refused with a toast. The second refusal, further
		// down, is for the empty detail field.
		opened(add.findViewById(R.id.save_address));
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
		// Province position 2 and city position 1, in the picker's order, give the text checked on
		// the next line and the codes checked in the stored row.
		pick(add, 2, 1);
		assertEquals("广东省 深圳市", text(add.getWindow().getDecorView(), R.id.select_addr));
		opened(add.findViewById(R.id.save_address));
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.detail_address)).setText("南山区科技园1号");
		((CheckBox) add.findViewById(R.id.is_default)).setChecked(true);
		// Because the default box is checked, the new row is stored with default_addr 1 and the
		// seeded row drops to 0. The reloaded list then shows the new default at row 0.
		opened(add.findViewById(R.id.save_address));
		waitFor("saved", add::isFinishing);
		Map<String, Object> added = stored().get(1);
		assertEquals("[440000, 广东省, 440300, 深圳市, 南山区科技园1号, 1]", List.of(added.get("addr_prov"),
				added.get("prov_name"), added.get("addr_city"), added.get("city_name"), added.get("detail_addr"),
				added.get("default_addr")).toString());
		assertEquals("0", stored().get(0).get("default_addr"));
		// The form finished on its own, so the list is refreshed by cycling the controller rather
		// than by a result.
		controller.pause().resume();
		waitFor("two addresses", () -> list.getAdapter().getCount() == 2);
		assertEquals("南山区科技园1号", text(row(0), R.id.detail_address));
		assertTrue(((CheckBox) row(0).findViewById(R.id.is_default)).isChecked());
		assertFalse(((CheckBox) row(1).findViewById(R.id.is_default)).isChecked());
	}

	@Test
	public void editThenDelete() throws Exception {
		// The update form opens prefilled from row 0. Picker positions 3 and 0 then replace the
		// area. default_addr stays 1 because the checkbox is never touched.
		Intent it = opened(row(0).findViewById(R.id.update_address));
		AddressUpdate update = Robolectric.buildActivity(AddressUpdate.class, it).setup().get();
		EditText detail = update.findViewById(R.id.detail_address);
		assertEquals("天河区体育西路100号", detail.getText().toString());
		assertEquals("广东省广州市", text(update.getWindow().getDecorView(), R.id.address_detail));
		pick(update, 3, 0);
		detail.setText("西湖区文三路2号");
		opened(update.findViewById(R.id.save_address));
		waitFor("saved", update::isFinishing);
		Map<String, Object> a = stored().get(0);
		assertEquals("[浙江省, 杭州市, 西湖区文三路2号, 1]",
				List.of(a.get("prov_name"), a.get("city_name"), a.get("detail_addr"), a.get("default_addr")).toString());
		controller.pause().resume();
		waitFor("the edited address", () -> text(row(0), R.id.detail_address).equals("西湖区文三路2号"));
		opened(row(0).findViewById(R.id.delete_address));
		// Delete acts straight from the row, with no dialog pressed. The wait covers the request
		// and the refreshed list, after which the store must be empty.
		waitFor("deleted", () -> list.getAdapter().getCount() == 0);
		assertTrue(stored().isEmpty());
	}
}
