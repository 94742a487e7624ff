/*
 * Lists second-level categories by cat_name and shows the flag image only on the row at
 * selectedPosition. The selection is set through setSelectedPosition, and the caller must redraw
 * with notifyDataSetChanged for rows on screen to change.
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
import com.lorretix.organization.model.CourseSencondModel;

import java.util.ArrayList;

public class CourseRightAdapter extends BaseAdapter {

    /**
     * -1 is no valid position, so no row shows the flag at first.
     */
    private int selectedPosition = -1;

    Context context;
    LayoutInflater layoutInflater;
    ArrayList<CourseSencondModel> secondeList;

    public CourseRightAdapter(Context context,ArrayList<CourseSencondModel> secondeList){
        this.context = context;
        // The caller's list is used directly, not copied into the adapter.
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
        if(convertView == null){

            convertView = layoutInflater.inflate(R.layout.order_sort_by_category_right_item,null);
            viewHolder = new ViewHolder();

            viewHolder.textView = (TextView)convertView.findViewById(R.id.sort_name);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.image_flag);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        CourseSencondModel sencondModel = secondeList.get(position);
        viewHolder.textView.setText(sencondModel.cat_name);

        // Set on every bind, so a recycled row drops any flag from its previous position;
        // INVISIBLE keeps the image's width so names stay aligned.
        if(selectedPosition == position){
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public static class ViewHolder{
        public TextView textView;
        public ImageView imageView;
    }

    /**
     * Stores the index only; nothing changes on screen until the caller notifies the adapter.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

}
