/*
 * Teacher listed under an org_id, with sort and is_show values, name, info and avatar.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class OrgTeacherModel implements Serializable {
    public String id;
    public String sort;
    public String is_show;
    public String org_id;
    public String tch_name;
    public String info;
    public String avatar;
}
