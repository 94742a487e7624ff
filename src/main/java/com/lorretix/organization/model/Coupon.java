/*
 * Coupon held by a stu_id, with coupon_code, a begin and end time window as strings, is_valid
 * flag, cost and state.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class Coupon implements Serializable {
    private static final long serialVersionUID = 5119611288535365000L;

    public String id;
    public String stu_id;
    public String coupon_code;
    public String begin_time;
    public String end_time;
    public String is_valid;
    public String cost;
    public String state;

}
