/*
 * Reuses the follow screen's layout and back button, replacing only the list fragment with the
 * teacher one.
 */
package com.lorretix.organization.activity;

import android.support.v4.app.Fragment;

import com.lorretix.organization.activity.fragment.TeacherFragment;

/** The teachers the user follows: MyFllowOrgActivity's title bar over TeacherFragment, whose rows open each one. */
public class MyFllowTeacherActivity extends MyFllowOrgActivity {

	@Override
	protected Fragment newList() {
		return new TeacherFragment(0);
	}
}
