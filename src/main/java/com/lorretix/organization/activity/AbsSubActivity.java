/*
 * Base for screens shown inside a group Activity. The title goes through setTitle, home just
 * finishes the screen, and the screen that asked for this one can be recorded for handing back a
 * result.
 */
package com.lorretix.organization.activity;

/**
 * A screen hosted inside AbsActivityGroup. Its layouts have no title bar views of their own, so
 * initTitlebar sets the screen's title only.
 */
public class AbsSubActivity extends BaseActivity {
	/** The screen that asked for this one through AbsActivityGroup.launchNewActivityForResult. */
	protected AbsSubActivity requestSubActivity;

	protected void initTitlebar(String title, boolean showLeft, boolean showRight, boolean showHome) {
		setTitle(title);
	}

	/** The title bar's home button. */
	protected void homeAction() {
		finish();
	}

	public void setRequestSubActivity(AbsSubActivity requestSubActivity) {
		this.requestSubActivity = requestSubActivity;
	}
}
