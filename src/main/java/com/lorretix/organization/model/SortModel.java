/*
 * Sort option set only through its constructor, which takes show_name, sort_name and sort_order in
 * that order, with no argument checks.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class SortModel implements Serializable {
    public String show_name;
    public String sort_name;
    public String sort_order;
    public SortModel(String show_name, String sort_name, String sort_order) {
        this.show_name = show_name;
        this.sort_name = sort_name;
        this.sort_order = sort_order;
    }
}
