/*
 * Detailed order view for a student at an organization: order_sn, order and pay times, price,
 * state, course_num, pay and comment flags, address and phone, plus student and category names and
 * the org's name, logo and type.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class StuDetailModel implements Serializable {

    public String id;
    public String org_id;
    public String stu_id;
    public String cat_id;
    public String order_sn;
    public String ord_time;
    public String ord_price;
    public String address;
    public String ord_state;
    public String course_num;
    public String is_pay;
    public String name;
    public String logo;
    public String is_comment;
    public String pay_time;
    public String phone;
    public String stu_name;
    public String cat_name;
    public String org_type;
}
