/*
 * Fills both need forms step by step. Each missing choice must be refused with its own toast, in
 * order: teaching mode, then course, then gender. A full form is then sent, and the stored need
 * row is checked field by field.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The two older need forms (MyNeedActivity, MyOrgNeedActivity), which nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class MyNeedActivityTest extends ServerTestBase {

	/**
	 * Options are found by view tag inside their group, so the tag passed in picks the option
	 * clicked.
	 */
	private static void choose(Activity form, int group, String tag) {
		form.findViewById(group).findViewWithTag(tag).performClick();
	}

	private void publish(Class<? extends Activity> screen, String remark) throws Exception {
		Activity form = Robolectric.buildActivity(screen).setup().get();
		View send = form.findViewById(R.id.qudingid);
		send.performClick();
		assertEquals("请选择授课方式", toast());
		choose(form, R.id.teache_type_group, "2");
		send.performClick();
		assertEquals("请选择课程", toast());
		// The shared course picker must fill the form's course label with 钢琴 before gender is
		// asked for.
		TabNeedsListActivityTest.pickCourse(this::waitFor, form, R.id.to_select_course);
		assertEquals("钢琴", ((TextView) form.findViewById(R.id.cat_show_name)).getText().toString());
		send.performClick();
		assertEquals("请选择性别", toast());
		choose(form, R.id.teache_sex_group, "0");
		// Price tag 2 must become the 100 to 200 range checked below.
		choose(form, R.id.teache_price_group, "2");
		((EditText) form.findViewById(R.id.my_content)).setText(remark);
		send.performClick();
		waitFor("the need sent", () -> form.isFinishing());
		Map<String, Object> need = server.store.find("needs", "remark", remark);
		// Expected: uid 1, cat 11 from the picked course, course type 2, gender 0, price 100 to
		// 200, and is_org 0 for both forms.
		assertEquals("1 11 2 0 100 200 0", need.get("uid") + " " + need.get("cat_id") + " " + need.get("course_type") + " "
				+ need.get("gender") + " " + need.get("base_price") + " " + need.get("top_price") + " " + need.get("is_org"));
	}

	@Test
	public void bothFormsGetTheirCourseFromThePickerAndSend() throws Exception {
		signInDemoUser();
		publish(MyNeedActivity.class, "老师上门");
		publish(MyOrgNeedActivity.class, "机构需求");
	}
}
