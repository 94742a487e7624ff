/*
 * Turns a list of HotModel entries into rows of hot_search_item, each showing the entry's name.
 * getView inflates a row only when no recycled view is offered and stores a ViewHolder in its tag.
 * Later calls for that view only read the holder back and reset the text.
 */
package com.lorretix.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.model.HotModel;

import java.util.ArrayList;

public class HotAdapter extends BaseAdapter {
    Context context;
    LayoutInflater layoutInflater;
    ArrayList<HotModel>secondeList;

    public HotAdapter(Context context, ArrayList<HotModel> secondeList) {
        this.context = context;
        this.secondeList = secondeList;
        // getSystemService returns Object, hence the cast to LayoutInflater.
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        if(convertView==null){
            convertView=layoutInflater.inflate(R.layout.hot_search_item,null);
            viewHolder=new ViewHolder();
            viewHolder.textView=(TextView)convertView.findViewById(R.id.search_text_id);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // The adapter holds the caller's list object, so the position is looked up in whatever
        // that list contains at call time.
        HotModel secondeModel=secondeList.get(position);
        viewHolder.textView.setText(secondeModel.name);
        return convertView;
    }
    /**
     * Static, so holders keep no hidden reference to an adapter instance.
     */
    public static class ViewHolder{
        public TextView textView;
    }
}
