/*
 * Lists AreaRight entries by name, one row each, and shows the flag image only on the row at
 * selectedPosition. A caller changes the selection with setSelectedPosition and must call
 * notifyDataSetChanged for visible rows to pick it up.
 */
package com.lorretix.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.model.AreaRight;

import java.util.ArrayList;

public class AreaRightAdapter extends BaseAdapter {

    /**
     * -1 matches no position, so no row is flagged until a selection is set.
     */
    private int selectedPosition = -1;

    Context context;
    LayoutInflater layoutInflater;
    ArrayList<AreaRight> secondeList;

    public AreaRightAdapter(Context context, ArrayList<AreaRight> secondeList) {
        this.context = context;
        // Kept by reference, so changes the caller makes to the list appear after
        // notifyDataSetChanged.
        this.secondeList = secondeList;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return secondeList.size();
    }

    @Override
    public Object getItem(int position) {
        return secondeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.order_sort_by_category_right_item, null);
            viewHolder = new ViewHolder();

            viewHolder.textView = (TextView) convertView.findViewById(R.id.sort_name);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_flag);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AreaRight sencondModel = secondeList.get(position);
        viewHolder.textView.setText(sencondModel.name);

        // Visibility is set on every bind, so a recycled row never keeps an old flag; INVISIBLE
        // rather than GONE keeps the image's space so names stay aligned.
        if (selectedPosition == position) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    /**
     * Only stores the index and redraws nothing; a value outside the list flags no row.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

}
