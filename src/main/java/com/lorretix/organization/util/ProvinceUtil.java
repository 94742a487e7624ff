/*
 * Pulls display names out of a list of provinces, or out of one province's city children, keeping
 * list order.
 */
package com.lorretix.organization.util;

import com.lorretix.organization.model.Province;

import java.util.ArrayList;
import java.util.List;

public class ProvinceUtil {
	public static List<String> getProvinceNameList(List<Province> list) {
		List<String> provicnenameList = new ArrayList<String>();
		// Empty input gives an empty list, and a null name is added as null.
		for (Province province : list) {
			provicnenameList.add(province.name);
		}
		return provicnenameList;
	}

	public static List<String> getCityNameList(Province province) {

		List<String> citynameList = new ArrayList<String>();
		// The children list is read on each pass; a null children list throws
		// NullPointerException.
		for (int i = 0; i < province.children.size(); i++) {

			citynameList.add(province.children.get(i).name);
		}

		return citynameList;
	}

}
