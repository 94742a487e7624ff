/*
 * A student's demand in one category: a base_price to top_price range, area, remark, gender,
 * is_org, course_type and response fields, all strings.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class DemandModel implements Serializable {
    public String id;
    public String stu_id;
    public String cat_id;
    public String cat_name;
    public String base_price;
    public String top_price;
    public String area_id;
    public String create_time;
    public String remark;
    public String is_org;
    public String gender;
    public String new_resp_num;
    public String course_type;
    public String is_response;
}
