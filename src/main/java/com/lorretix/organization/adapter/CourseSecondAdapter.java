/*
 * Shows second-level categories, each with its name and a rounded image loaded from its pic URL.
 * On every bind the image is resized from the window width, so each image is a quarter of the
 * screen wide with a height set to 70 percent of that width.
 */
package com.lorretix.organization.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorretix.organization.R;
import com.lorretix.organization.model.CourseSencondModel;
import com.lorretix.organization.util.ScreenUtil;

import java.util.ArrayList;

public class CourseSecondAdapter extends BaseAdapter {

    /**
     * An Activity, since it is also passed to ScreenUtil to measure the window on each bind.
     */
    Activity context;
    LayoutInflater layoutInflater;
    ArrayList<CourseSencondModel> secondeList;

    public CourseSecondAdapter(Activity context,ArrayList<CourseSencondModel> secondeList){
        this.context = context;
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

            convertView = layoutInflater.inflate(R.layout.activity_course_second_list_item,null);
            viewHolder = new ViewHolder();

            viewHolder.textView = (TextView)convertView.findViewById(R.id.course_second_name);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.course_sencond_image);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        CourseSencondModel sencondModel = secondeList.get(position);
        viewHolder.textView.setText(sencondModel.cat_name);

        // The app icon appears while loading and for an empty or failed URI; images are cached in
        // memory and drawn with corners rounded by a radius of 3 pixels.
        ImageLoader.getInstance().displayImage(sencondModel.pic, viewHolder.imageView, new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.app_tubiao)
                .showImageOnFail(R.drawable.app_tubiao)
                .showImageOnLoading(R.drawable.app_tubiao)
                .cacheInMemory(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(3))
                .build(), null);

    // Measured again on every bind.
    int  fill_width = ScreenUtil.getWindowsWidth(context);
        ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
        // Example: a window width of 1080 gives 270, then 270 * 7 / 10 = 189 for the height;
        // multiplying before dividing keeps integer precision.
        layoutParams.width = (fill_width/4);
        layoutParams.height = (layoutParams.width * 7/10);
        // The params object is changed in place and set again so the new size takes effect.
        viewHolder.imageView.setLayoutParams(layoutParams);
        return convertView;

    }

    public static class ViewHolder{
        public TextView textView;
        public ImageView imageView;
    }


}
