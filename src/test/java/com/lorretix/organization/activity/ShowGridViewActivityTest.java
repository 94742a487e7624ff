/*
 * Builds the grid screen as visible and checks the adapter count and the first cell's layout size.
 * The cell must be a square whose side is the display width divided by 8, computed the same way
 * here, integer division included.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.lorretix.organization.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opened directly (nothing opens it): a grid of 21 square cells, each an eighth of the screen wide. */
@RunWith(RobolectricTestRunner.class)
public class ShowGridViewActivityTest {

	@Test
	public void showsTwentyOneCellsAnEighthOfTheScreenWide() {
		// visible() attaches and lays out the window, so the grid has child views to read.
		ShowGridViewActivity a = Robolectric.buildActivity(ShowGridViewActivity.class).setup().visible().get();
		GridView grid = a.findViewById(R.id.show_grid);
		assertEquals(21, grid.getAdapter().getCount());
		View cell = grid.getChildAt(0).findViewById(R.id.show_id);
		// Integer division: on a 480-pixel-wide display each cell is 60 pixels.
		int eighth = a.getResources().getDisplayMetrics().widthPixels / 8;
		assertEquals(eighth, cell.getLayoutParams().width);
		assertEquals(eighth, cell.getLayoutParams().height);
	}
}
