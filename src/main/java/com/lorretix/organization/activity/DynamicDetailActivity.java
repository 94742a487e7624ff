/*
 * Renders one dynamic passed in by the caller. Back closes the screen, the text fields come
 * straight from the model, and the body is parsed as HTML. The picture loads only when a URL is
 * present.
 */
package com.lorretix.organization.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorretix.organization.R;
import com.lorretix.organization.model.DynamicModel;

/** One organisation dynamic from the "model" extra: title, time, picture and its HTML text. */
public class DynamicDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_detail);
		// The caller must put a DynamicModel under "model"; the fields below are read with no null
		// check.
		DynamicModel model = (DynamicModel) getIntent().getSerializableExtra("model");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.course_title_id)).setText(model.dy_name);
		((TextView) findViewById(R.id.dynamic_title)).setText(model.title);
		((TextView) findViewById(R.id.dynamic_time)).setText(model.begin_time + " - " + model.end_time);
		((TextView) findViewById(R.id.dynamic_context)).setText(Html.fromHtml(model.dy_context == null ? "" : model.dy_context));
		ImageView pic = (ImageView) findViewById(R.id.dynamic_pic);
		// A null or empty picture URL hides the ImageView entirely, so no blank gap is left in the
		// layout.
		if (model.pic == null || model.pic.length() == 0) {
			pic.setVisibility(View.GONE);
		} else {
			// The shared image loader fetches the picture into the view.
			ImageLoader.getInstance().displayImage(model.pic, pic);
		}
	}
}
