/*
 * Hosts a row of tab views and embeds the activity chosen by the tapped tab inside one container
 * layout, using the activity group's local activity manager. Subclasses supply parallel arrays of
 * tab view ids, icons, texts and activity classes. onCreate calls setData, which maps each tab id
 * to its class and picks the first tab from the launching intent's "TAG" extra, and then
 * initWidgetStatic, which wires the tabs and launches that first activity. Every launch method
 * empties the container before adding the new activity's decor view, so only one embedded screen
 * is shown at a time.
 */
package com.lorretix.organization.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.view.ImageWithTextView;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsActivityGroup extends ActivityGroup {

	/**
	 * Reused for every launch: each tab click only changes its target class before handing it to
	 * launchActivity.
	 */
	protected Intent targetIntent = new Intent();
	protected Intent fromIntent;
	/**
	 * Holds a view id, not an index; it is part of each embedded activity's id in the local
	 * activity manager.
	 */
	private int selectedImageWithTextViewId = 0;
	private LinearLayout container = null;
	private ImageWithTextView[] imageWithTextViews = null;
	private int[] imageWithTextViewIds = null;
	private int[] imageWithTextViewImageIds;
	private String[] imageWithTextViewTexts;
	/**
	 * Maps each tab view id to the activity class that tab shows; filled in setData from the two
	 * parallel arrays.
	 */
	private Map<Integer, Class<? extends Activity>> classes = new HashMap<Integer, Class<? extends Activity>>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutResourceId());
		fromIntent = getIntent();
		setData();
		// setData must run first, because initWidgetStatic reads the id array and selected id it
		// fills.
		initWidgetStatic();
	}

	protected void setData() {
		imageWithTextViewIds = getImageWithTextViewIds();
		imageWithTextViewImageIds = getImageWithTextViewImageIds();
		imageWithTextViewTexts = getImageWithTextViewTexts();
		// Index i pairs the i-th tab id with the i-th class, so getClasses must return at least as
		// many entries as there are ids.
		for (int i = 0; i < imageWithTextViewIds.length; i++)
			classes.put(imageWithTextViewIds[i], getClasses()[i]);
		// The "TAG" extra is an index into the id array, defaulting to 0; for example TAG=2
		// selects the third tab's view id, and a value outside the array throws.
		selectedImageWithTextViewId = imageWithTextViewIds[fromIntent.getIntExtra(
				"TAG", 0)];
	}

	protected void initWidgetStatic() {
		container = (LinearLayout) findViewById(R.id.activity_group_container);
		imageWithTextViews = new ImageWithTextView[imageWithTextViewIds.length];
		for (int i = 0; i < imageWithTextViews.length; i++) {
			imageWithTextViews[i] = (ImageWithTextView) findViewById(imageWithTextViewIds[i]);
			// Texts, icons and badges are only set when the subclass returns icon ids; the text
			// array is then indexed in step with the icons.
			imageWithTextViews[i].setNum(i);
			 if(imageWithTextViewImageIds != null){
			 imageWithTextViews[i].getTextView().setText(imageWithTextViewTexts[i]);
			 imageWithTextViews[i].getImageView().setImageResource(imageWithTextViewImageIds[i]);
			 refreshBadge(i);
			 }
			imageWithTextViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Marks the tapped tab selected and every other tab default, then swaps the
					// container to that tab's activity.
					selectedImageWithTextViewId = v.getId();
					for (int i = 0; i < imageWithTextViewIds.length; i++)
						if (selectedImageWithTextViewId == imageWithTextViewIds[i]) {
							imageWithTextViews[i]
									.setSelectedBackground();
						} else {
							imageWithTextViews[i].DefaultBackground();
						}
					targetIntent.setClass(AbsActivityGroup.this, classes.get(selectedImageWithTextViewId));
					launchActivity(targetIntent);
				}
			});
		}
		// Highlights the starting tab and embeds its activity with CLEAR_TOP, before any click
		// happens.
		imageWithTextViews[fromIntent.getIntExtra("TAG", 0)].setSelectedBackground();
		targetIntent.setClass(this, classes.get(selectedImageWithTextViewId));
		launchNewActivity(targetIntent);
	}

	public void launchNewActivity(Intent intent) {
		container.removeAllViews();
		// The id is the short class name plus the selected tab's view id, so the same activity
		// class under two tabs keeps two separate instances.
		View view = getLocalActivityManager()
				.startActivity(
						intent.getComponent().getShortClassName()
								+ selectedImageWithTextViewId,
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		container.addView(view);
	}

	public void launchNewActivityForResult(AbsSubActivity requestSubActivity,
			Intent intent, int requestCode) {
		// The request code rides as an extra; afterwards the newly current activity must be an
		// AbsSubActivity, or the cast throws.
		intent.putExtra("requestCode", requestCode);
		container.removeAllViews();
		View view = getLocalActivityManager()
				.startActivity(
						intent.getComponent().getShortClassName()
								+ selectedImageWithTextViewId,
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		container.addView(view);
		((AbsSubActivity) getCurrentActivity())
				.setRequestSubActivity(requestSubActivity);
	}

	public void launchActivity(Intent intent) {
		container.removeAllViews();
		// Uses SINGLE_TOP instead of CLEAR_TOP, and tab clicks go through here.
		View view = getLocalActivityManager()
				.startActivity(
						intent.getComponent().getShortClassName()
								+ selectedImageWithTextViewId,
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
				.getDecorView();
		container.addView(view);
	}


	/**
	 * tag is a tab index, so it must be below the number of tab views; tags above 5 keep the
	 * default "0".
	 */
	public void refreshBadge(int tag) {
		SharedPreferences preferences = ApplicationEnvironment.getInstance().getPreferences();
		String tmpNum = "0";
		switch (tag) {
		case 0:
			tmpNum = preferences.getString("kDBGWCOUNT", "0");
			break;
		case 1:
			tmpNum = preferences.getString("kQSBGCOUNT", "0");
			break;
		case 2:
			tmpNum = preferences.getString("kXMGLCOUNT", "0");
			break;
		case 3:
			tmpNum = preferences.getString("kZJGLCOUNT", "0");
			break;
		case 4:
			tmpNum = preferences.getString("kXXZXCOUNT", "0");
			break;
		case 5:
			tmpNum = "0";
			break;
		}
		TextView badgeNumText = imageWithTextViews[tag]
				.getBadgeTextView();
		ImageView badgeImageView = imageWithTextViews[tag]
				.getBadgeImageView();
		if (tmpNum.equals("0")) {
			badgeImageView.setVisibility(View.VISIBLE);
			badgeNumText.setText(tmpNum);
		} else {
			badgeImageView.setVisibility(View.VISIBLE);
			// Counts above 99 are capped for display, so a stored "150" shows as "99".
			if(Integer.parseInt(tmpNum) > 99){
				tmpNum = "99";
			}
			badgeNumText.setText(tmpNum);
		}
	}
	
	protected abstract int getLayoutResourceId();

	protected abstract int[] getImageWithTextViewImageIds();
	
	protected abstract String[] getImageWithTextViewTexts();

	protected abstract int[] getImageWithTextViewIds();

	@SuppressWarnings("unchecked")
	public abstract Class<? extends Activity>[] getClasses();
}
