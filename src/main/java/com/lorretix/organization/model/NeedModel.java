/*
 * Same fields as DemandModel except address in place of course_type; as a separate class,
 * converting between them needs field-by-field copying.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class NeedModel implements Serializable {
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
    public String address;
    public String is_response;
}
