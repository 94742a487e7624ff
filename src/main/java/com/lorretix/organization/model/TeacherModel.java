/*
 * Teacher profile with account, personal, location, rating, schedule and fund fields, all strings
 * even where they hold numbers. The courses list holds CourseModel entries, each carrying its own
 * tch_id, cat_id and both prices.
 */
package com.lorretix.organization.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherModel implements Serializable {
    private static final long serialVersionUID = -769712128841992093L;

    public String id;

    public String name;

    public String nickname;

    public String realname_state;

    public String login_time;

    public String area_id;

    public String area_name;

    public String state;

    public String avatar;

    public String gender;

    public String is_main;

    public String tch_age;

    public String email;

    public String birthday;

    public String backgrop;

    public String reg_time;

    public String integral;

    public String token;

    public String mobile;

    public String longitude;

    public String latitude;

    public String distance;

    public String per_info;

    public String zip_code;

    public String stars;

    public String bility_state;

    public String course_time;

    public String course_time_table;

    public String fund;

    /**
     * Null until assigned; CourseModel is Serializable, so the list serializes together with the
     * teacher.
     */
    public ArrayList<CourseModel> courses;
}
