/*
 * Shows AreaModel names, one per row, and while being built records where each group starts: the
 * positions whose areaCode differs from the previous item's. Those group heads go into two static
 * fields that other code can read for jumping to a section.
 */
package com.lorretix.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.model.AreaModel;

import java.util.ArrayList;
import java.util.HashMap;

public class CityListAdapter extends BaseAdapter {
    /**
     * Static, so each new adapter replaces it and it describes the most recently built list; keyed
     * by areaName, not by the code.
     */
    public static HashMap<String, Integer> alphaIndexer; //存放每组首项的名称和与之对应的列表位置
    /**
     * Same length as the list; group heads hold their name and all other slots stay null.
     */
    public static String[] sections;
    private Context context;
    private ArrayList<AreaModel> dlist;
    private LayoutInflater mInflater;


    public CityListAdapter(Context context, ArrayList<AreaModel> sourcesList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dlist = sourcesList;
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[sourcesList.size()];
        // Example: codes "A", "A", "B" give sections {name0, null, name2} and alphaIndexer
        // {name0=0, name2=2}. The list must be grouped by areaCode or one code yields several
        // heads, and two heads with the same name keep the later position.
        for (int i = 0; i < sourcesList.size(); i++) {
            //当前项的编码
            String currentStr = sourcesList.get(i).areaCode;
            //前一项的编码
            String previewStr = (i - 1) >= 0 ? sourcesList.get(i - 1).areaCode : " ";
            if (!previewStr.equals(currentStr)) {
                String name = sourcesList.get(i).areaName;
                alphaIndexer.put(name, i);
                sections[i] = name;
            }
        }
    }

    public int getCount() {
        return dlist.size();
    }

    public Object getItem(int position) {
        return dlist.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is made only for new views; the tag is read back in both paths below.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_citylist, null);
            viewHolder.city_name_TV = (TextView) convertView.findViewById(R.id.city_name_TV);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        AreaModel areaModel = dlist.get(position);
        viewHolder.city_name_TV.setText(areaModel.areaName);
        return convertView;
    }

    private class ViewHolder {
        private TextView city_name_TV;
    }

}
