/*
 * Shows City names in popup rows and, while being built, indexes the start of each run of equal
 * cityCode values. The index lives in two static fields of its own, separate from those of
 * CityListAdapter.
 */
package com.lorretix.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.model.City;

import java.util.ArrayList;
import java.util.HashMap;

public class CityListPopUpAdapter extends BaseAdapter {
    /**
     * Each new instance of this class overwrites it; it maps a group head's cityName to that
     * head's position.
     */
    public static HashMap<String, Integer> alphaIndexer; //存放每组首项的名称和与之对应的列表位置
    /**
     * Sized to the whole list; slots that do not start a group are left null.
     */
    public static String[] sections;
    private Context context;
    private ArrayList<City> dlist;
    private LayoutInflater mInflater;


    public CityListPopUpAdapter(Context context, ArrayList<City> sourcesList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dlist = sourcesList;
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[sourcesList.size()];
        // Example: codes "X", "Y", "Y" give sections {name0, name1, null} and alphaIndexer
        // {name0=0, name1=1}. Only adjacent items are compared, so the list must already be
        // grouped by cityCode.
        for (int i = 0; i < sourcesList.size(); i++) {
            //当前项的编码
            String currentStr = sourcesList.get(i).cityCode;
            //前一项的编码
            String previewStr = (i - 1) >= 0 ? sourcesList.get(i - 1).cityCode : " ";
            if (!previewStr.equals(currentStr)) {
                String name = sourcesList.get(i).cityName;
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
        // Recycled views already carry their holder in the tag, which is read back below.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_citylist_popup, null);
            viewHolder.city_name_TV = (TextView) convertView.findViewById(R.id.city_name_TV);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        City city = dlist.get(position);

        viewHolder.city_name_TV.setText(city.cityName);
        return convertView;
    }

    private class ViewHolder {
        private TextView city_name_TV;

    }

}
