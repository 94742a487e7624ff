/*
 * Order placed with an organization: org_id, stu_id and category, order_sn, time, state, is_pay,
 * course_num, three prices (ord_price, price, course_price), and the org's name, logo, type and
 * is_comment.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class OrgOrderModel implements Serializable {
    public String id;
    public String org_id;
    public String stu_id;
    public String cat_id;
    public String cat_name;
    public String ord_price;
    public String order_sn;
    public String ord_time;
    public String ord_state;
    public String is_pay;
    public String course_num;
    public String price;

    public String name;

    public String logo;

    public String org_type;
    public String course_price;

    public String is_comment;
}
