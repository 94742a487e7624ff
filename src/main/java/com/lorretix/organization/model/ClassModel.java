/*
 * One course offering: name, category id, description, price, is_try and is_apply flags,
 * organization id and name, state and address text, all strings.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class ClassModel implements Serializable {
    public String id;
    public String course_name;
    public String cat_id;
    public String description;
    public String price;
    public String is_try;
    public String info;
    public String is_apply;
    public String org_id;
    public String state;
    public String address;
    public String detail_addr;
    public String org_name;
}
