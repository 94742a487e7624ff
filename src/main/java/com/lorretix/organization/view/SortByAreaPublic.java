/*
 * Builds a two-column area picker as a PopupWindow. The left list shows AreaLeft entries and the
 * right list shows the chosen entry's townList. The constructor inflates and wires the lists and
 * selects the first entry. Only after that does it create a popup around the inflated layout,
 * match-parent in both directions. A left tap highlights the entry, records its name in the
 * adapter's selectText and swaps a new AreaRightAdapter into the right list. A right tap hands the
 * AreaRight to OnArea and dismisses, firing the caller's OnDismissListener. The no-argument
 * showMenu drops the popup below the stored anchor, and both showMenu forms toggle it.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.adapter.AreaRightAdapter;
import com.lorretix.organization.model.AreaLeft;
import com.lorretix.organization.model.AreaRight;
import com.lorretix.organization.util.OnArea;

import java.util.ArrayList;

public class SortByAreaPublic {
    /**
     * Its getSelectText() gives the name of the most recently selected left entry.
     */
    public NewProductAdapter adapter;
    public View viewRoot;
    public PopupWindow.OnDismissListener onDismissListener;
    public PopupWindow popupWindow;
    public int position;
    /**
     * Replaced on each left selection. The right-list listeners read this field at click time, so
     * they mark the row in the adapter currently shown.
     */
    private AreaRightAdapter subAdapter;
    /**
     * Shared with NewProductAdapter for counts, rows and selectText. The constructor swaps in the
     * caller's list, which must hold at least one entry because selectDefult(0) runs during
     * construction.
     */
    private ArrayList<AreaLeft> data = new ArrayList<>();
    private OnArea clickListener;
    private Context mContext;
    private LinearLayout container;
    private LayoutInflater inflater;
    private ListView listView;
    private int popupHeight;
    private int popupWidth;
    private ListView right_view;
    private View topView;

    /**
     * initListView must run first: it sets viewRoot, which initPopupWindow wraps, and its
     * listeners reach popupWindow only at click time, after the popup exists.
     */
    public SortByAreaPublic(Context c, View view, OnArea clickListener, ArrayList<AreaLeft> data, PopupWindow.OnDismissListener onDismissListener) {
        this.mContext = c;
        this.inflater = LayoutInflater.from(this.mContext);
        this.topView = view;
        this.data = data;
        this.onDismissListener = onDismissListener;
        this.clickListener = clickListener;
        initListView(clickListener);
        initPopupWindow();
    }

    private void initListView(final OnArea clickListener) {
        this.viewRoot = this.inflater.inflate(R.layout.order_by_category, null);
        this.viewRoot.measure(0, 0);
        this.popupHeight = this.viewRoot.getMeasuredHeight();
        this.popupWidth = this.viewRoot.getMeasuredWidth();
        this.listView = (ListView) this.viewRoot.findViewById(R.id.left_view);
        this.right_view = (ListView) this.viewRoot.findViewById(R.id.right_view);
        this.adapter = new NewProductAdapter(this.mContext);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setSelectedPosition also copies this entry's name into selectText.
                // notifyDataSetInvalidated then rebinds the left rows so only this one is
                // highlighted.
                SortByAreaPublic.this.adapter.setSelectedPosition(position);
                SortByAreaPublic.this.adapter.notifyDataSetInvalidated();
                AreaLeft model = (AreaLeft) SortByAreaPublic.this.adapter.getItem(position);
                // A fresh right adapter per tap, so the right list shows only this entry's
                // townList.
                SortByAreaPublic.this.subAdapter = new AreaRightAdapter(SortByAreaPublic.this.mContext, model.townList);
                SortByAreaPublic.this.right_view.setAdapter(SortByAreaPublic.this.subAdapter);
                SortByAreaPublic.this.right_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // OnArea receives the pick before dismiss() fires the popup's
                        // OnDismissListener.
                        clickListener.onPopupMenuClick((AreaRight) parent.getAdapter().getItem(position));
                        SortByAreaPublic.this.subAdapter.setSelectedPosition(position);
                        SortByAreaPublic.this.popupWindow.dismiss();
                    }
                });
            }
        });
        this.adapter.notifyDataSetChanged();
        // Preselects the first entry, which fills the right list and sets selectText to
        // data.get(0).name, so getSelectText returns a name right after construction.
        selectDefult(0);
    }

    /**
     * Repeats a left tap for a given index: highlight, new right adapter from
     * data.get(postion).townList, and the pick-then-dismiss listener. postion must lie in
     * 0..data.size()-1.
     */
    private void selectDefult(int postion) {
        this.adapter.setSelectedPosition(postion);
        this.adapter.notifyDataSetInvalidated();
        AreaLeft model = (AreaLeft) this.adapter.getItem(postion);
        this.subAdapter = new AreaRightAdapter(this.mContext, this.data.get(postion).townList);
        this.right_view.setAdapter(this.subAdapter);
        this.right_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickListener.onPopupMenuClick((AreaRight) parent.getAdapter().getItem(position));
                SortByAreaPublic.this.subAdapter.setSelectedPosition(position);
                SortByAreaPublic.this.popupWindow.dismiss();
            }
        });
    }

    public class NewProductAdapter extends BaseAdapter {
        /**
         * Null until the first setSelectedPosition call; afterwards the name read from data at
         * that moment.
         */
        public String selectText;
        private Context context;
        private LayoutInflater inflater;
        /**
         * -1 highlights no row until the constructor's selectDefult(0) replaces it.
         */
        private int selectedPosition = -1;

        public NewProductAdapter(Context c) {
            this.context = c;
            this.inflater = LayoutInflater.from(this.context);
        }

        public int getCount() {
            return SortByAreaPublic.this.data.size();
        }

        public Object getItem(int location) {
            return SortByAreaPublic.this.data.get(location);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * New rows are inflated and tagged with a holder; reused rows take the holder from their
         * tag. Both branches of the colour check run on every bind, since a recycled row may carry
         * the other background.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            AdapterViews holder = null;
            if (convertView == null) {
                holder = new AdapterViews();
                convertView = this.inflater.inflate(R.layout.category_left_item, null);
                holder.item_text = (TextView) convertView.findViewById(R.id.left_show_name);
                convertView.setTag(holder);
            } else {
                holder = (AdapterViews) convertView.getTag();
            }

            holder.item_text.setText(SortByAreaPublic.this.data.get(position).name);
            if (this.selectedPosition == position) {
                holder.item_text.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.item_text.setBackgroundColor(Color.parseColor("#E0E0E0"));
            }
            return convertView;
        }

        /**
         * position must index data, or get() throws. The name is copied at this call, so a later
         * edit to that entry's name is not reflected until the next selection.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            this.selectText = SortByAreaPublic.this.data.get(position).name;
        }

        public String getSelectText() {
            return this.selectText;
        }

        public class AdapterViews {
            private TextView item_text;

            public AdapterViews() {
            }
        }
    }

    /**
     * Binds each left row into a fresh view (null convertView) and adds up the measured heights;
     * empty data returns 0.
     */
    private int getTotalHeightofListView() {
        this.listView.getAdapter();
        int listviewElementsheight = 0;
        for (int i = 0; i < this.adapter.getCount(); i++) {
            View mView = this.adapter.getView(i, null, this.listView);
            // The mode is UNSPECIFIED, so each row reports its natural height, e.g. 4 rows of 50 px
            // give 200.
            mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listviewElementsheight += mView.getMeasuredHeight();
        }
        return listviewElementsheight;
    }

    private void initPopupWindow() {
        // MATCH_PARENT for both sizes. Passing focusable true lets the popup receive key
        // events such as back.
        this.popupWindow = new PopupWindow(this.viewRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The caller's listener runs on each dismissal, whether from a right-row pick or from a
        // showMenu toggle.
        this.popupWindow.setOnDismissListener(this.onDismissListener);
    }

    /**
     * Toggle: a call while the popup is open only dismisses it. Otherwise notifyDataSetChanged
     * rebinds the left rows, and the popup drops below topView, moved 3 px right with no vertical
     * offset.
     */
    public void showMenu() {
        this.adapter.notifyDataSetChanged();
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            return;
        }
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);
        this.popupWindow.showAsDropDown(this.topView, 3, 0);
    }

    /**
     * Toggles like showMenu(), but places the popup with showAtLocation relative to v's on-screen
     * position instead of dropping it below the stored anchor.
     */
    public void showMenu(View v) {
        this.adapter.notifyDataSetChanged();
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            return;
        }
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        this.popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - this.popupWindow.getHeight());
    }
}
