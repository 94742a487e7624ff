/*
 * Groups city items by province, keying a map on each province and its own children list.
 */
package com.lorretix.organization.util;

import com.lorretix.organization.model.CityItem;
import com.lorretix.organization.model.Province;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityUtil {
	public static List<Province> getList(
			ArrayList<Province> list) {
		// Returns the argument itself; no copy is made.
		return list;
	}

	public static HashMap<Province, ArrayList<CityItem>> getCityByProvince(
			List<Province> list) {
		HashMap<Province, ArrayList<CityItem>> provinceCityList = new HashMap<Province, ArrayList<CityItem>>();
		for (Province pro : list) {
			// The map holds each province's own children list, so changes through the map show on
			// the province.
			provinceCityList.put(pro, pro.children);
		}
		return provinceCityList;
	}

}
