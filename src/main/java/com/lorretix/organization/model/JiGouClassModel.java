/*
 * Organization course summary with names, description, logo, course_num, over_counts and address;
 * courseDetails holds GoClassModel entries and is null until set.
 */
package com.lorretix.organization.model;

import java.io.Serializable;
import java.util.ArrayList;

public class JiGouClassModel implements Serializable {

    public String id;
    public String org_name;
    public String org_course_name;
    public String course_name;
    public String description;
    public String logo;
    public String course_num;
    public String address;

    public String over_counts;

    public ArrayList<GoClassModel> courseDetails;
}
