/*
 * One course a teacher offers: tch_id and cat_id with category name, separate tch_price and
 * stu_price, and state.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class CourseModel implements Serializable {
    private static final long serialVersionUID = 7493076296653976362L;

    public String tch_id;
    public String cat_id;
    public String tch_price;
    public String cat_name;

    public String stu_price;
    public String state;
}
