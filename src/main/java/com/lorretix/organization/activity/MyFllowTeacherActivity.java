package com.lorretix.organization.activity;

import android.os.Bundle;
import android.view.View;

import com.lorretix.organization.R;
import com.lorretix.organization.activity.fragment.TeacherFragment;

/** The teachers the user follows: a title bar over TeacherFragment, whose rows open each one. */
public class MyFllowTeacherActivity extends BaseActivity {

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
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.follow_container, new TeacherFragment(0)).commit();
		}
	}
}
