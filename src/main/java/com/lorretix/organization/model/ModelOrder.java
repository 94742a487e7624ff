/*
 * One order between stu_id and tch_id in a category: order_sn, time, price, state, is_pay and
 * is_comment flags, teacher name and avatar, course type and count, address and student name.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class ModelOrder implements Serializable {
    public String id;
    public String stu_id;
    public String tch_id;
    public String cat_id;
    public String cat_name;
    public String order_sn;
    public String ord_time;
    public String ord_price;
    public String ord_state;
    public String is_pay;
    public String tch_name;
    public String tch_avatar;
    public String course_type;
    public String course_num;
    public String address;
    public String is_comment;
    public String stu_name;
}
