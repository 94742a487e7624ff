/*
 * Holds one activity record: name, price and is_free flag, begin and end times, address, limit,
 * picture, sort, rule and context text, enroll type, area, and view and share counts, all kept as
 * strings.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class ActivityModel implements Serializable {
    /**
     * Fixed stream version; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 7145893682924295668L;
    public String id;

    public String act_name;

    public String act_price;

    public String is_free;

    public String begin_time;

    public String end_time;

    public String address;

    public String limit_num;

    public String pic;

    public String sort;

    public String act_rule;

    public String act_context;

    public String enroll_type;

    public String area_id;

    public String view_counts;

    public String share_counts;
}
