/*
 * Displays TeacherCommentModel entries as rows of teacher_detail_comment_list_item. Each row holds
 * the comment text and a picture with rounded corners fetched by the shared ImageLoader. getView
 * uses the holder pattern: a row is inflated once, and its child views are cached in an
 * AdapterViews object kept in the row's tag. Every call then rebinds the text and picture for the
 * requested position.
 */
package com.lorretix.organization.adapter;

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
import com.lorretix.organization.model.TeacherCommentModel;

import java.util.ArrayList;

public class TeacherCommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<TeacherCommentModel> comments;
    public TeacherCommentAdapter(Context context, ArrayList<TeacherCommentModel> comments) {
        // Keeps the caller's list object; getCount, getItem and getView read positions from it on
        // each call.
        this.comments = comments;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int location) {
        return comments.get(location);
    }

    @Override
    public long getItemId(int location) {
        return location;
    }

    public class AdapterViews {
        public ImageView c_image;
        public TextView comment_name;
        public TextView teacher_price;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final; each branch of the check below assigns it exactly once.
        final AdapterViews adapterViews;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teacher_detail_comment_list_item, null);
            adapterViews = new AdapterViews();
            adapterViews.comment_name = (TextView)convertView.findViewById(R.id.comment_name);
            adapterViews.c_image=(ImageView)convertView.findViewById(R.id.c_image);
            convertView.setTag(adapterViews);
        } else {
            adapterViews = (AdapterViews)convertView.getTag();
        }
        TeacherCommentModel model = comments.get(position);
        // The comment_name view shows the model's content field.
        adapterViews.comment_name.setText(model.content);
        // The image address comes from the model's course_name field. An empty address, a failed
        // load and a load in progress all show the app_tubiao drawable. RoundedBitmapDisplayer(3)
        // rounds the corners with a 3-pixel radius, and cacheInMemory keeps decoded bitmaps for
        // reuse across rows.
        ImageLoader.getInstance().displayImage(model.course_name,adapterViews.c_image, new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.app_tubiao)
                .showImageOnFail(R.drawable.app_tubiao)
                .showImageOnLoading(R.drawable.app_tubiao)
                .cacheInMemory(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(3))
                .build(), null
        );
        return convertView;
    }
}
