/*
 * Shows a swipeable gallery. The caller's list of image URLs feeds a pager adapter, which builds
 * one ImageView per page on demand and removes it when the pager drops that page. The nested
 * adapter is also used by other screens with their own lists.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorretix.organization.R;

import java.util.List;

/** Pages through the pictures of the "list" extra, starting at the "position" extra (default 0). */
public class GalleryImagesActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_images);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
		pager.setAdapter(new ImagesAdapter(this, getIntent().getStringArrayListExtra("list")));
		// Set after the adapter so the requested page exists; ViewPager clamps an index past the
		// end to the last page.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	/** One ImageView per picture URL (UIL's URIs, so "drawable://" works too). */
	static class ImagesAdapter extends PagerAdapter {
		private final Context context;
		private final List<String> urls;

		ImagesAdapter(Context context, List<String> urls) {
			this.context = context;
			this.urls = urls;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages, so a missing "list" extra shows an empty pager
			// instead of failing here.
			return urls == null ? 0 : urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView that instantiateItem returned.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The loader fills this view with the picture at the same position; the view joins the
			// container right away.
			ImageLoader.getInstance().displayImage(urls.get(position), image);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view instantiateItem added, so the container holds only the pages
			// the pager keeps.
			container.removeView((View) object);
		}
	}
}
