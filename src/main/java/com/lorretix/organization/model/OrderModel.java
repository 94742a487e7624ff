/*
 * Order record: stu_id and tch_id with course_id and course_name, order_sn, time, price, state,
 * pay and comment flags, both names, course type, and address with addr_prov and addr_ctiy.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class OrderModel implements Serializable {
    public String id;

    public String stu_id;

    public String tch_id;

    public String course_id;

    public String order_sn;

    public String ord_time;

    public String ord_price;

    public String ord_state;

    public String is_pay;

    public String stu_name;

    public String tch_name;

    public String course_type;

    public String course_name;

    public String is_comment;

    public String address;

    public String addr_prov;

    public String c;

    public String addr_ctiy;
}
