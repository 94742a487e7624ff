/*
 * Hosts a follow list under a title bar with a back button. Subclasses swap the list by overriding
 * newList.
 */
package com.lorretix.organization.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorretix.organization.R;
import com.lorretix.organization.activity.fragment.OrgFollowFragment;

/** The organisations the user follows: a title bar over OrgFollowFragment, whose rows open each one. */
public class MyFllowOrgActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_follow);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Added only on first creation. After a restore, the fragment manager re-creates the
		// fragment already in the container, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.follow_container, newList()).commit();
		}
	}

	/** The list under the title bar. */
	protected Fragment newList() {
		return new OrgFollowFragment(0);
	}
}
