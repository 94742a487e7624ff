/*
 * Organization profile: identity, principal and corporation data, fund, stars, address parts,
 * contact details, registration and login data, follow state and count, coordinates, distance and
 * counts, all as strings. Three lists attach richer data: org_environment as PicModel,
 * org_identification as PicModelZJ and org_service as ImModel entries.
 */
package com.lorretix.organization.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrgModel implements Serializable {

    public String id;
    public String name;
    public String org_info;
    public String area_id;
    public String org_type;
    public String state;
    public String token;
    public String mobile;
    public String org_principal;
    public String corporation_state;
    public String org_corporation;
    public String fund;
    public String org_start;
    public String stars;
    public String detail_addr;
    public String addr_prov;
    public String addr_city;
    public String zip_code;
    public String email;
    public String phone;
    public String reg_time;
    public String logo;
    public String total_fund;
    public String member_state;
    public String login_time;
    public String login_ip;
    public String is_follow;
    public String follow_num;
    public String label;
    public String latitude;
    public String longitude;


    public String org_id;
    public String view_counts;
    public String distance;
    public String org_title;
    /**
     * Defaults to "0", so the teacher count reads as zero when nothing assigns it.
     */
    public String tch_num = "0";

    public String iden_state;
    public String near_distance;
    public String comments_num;

    /**
     * Null until set; the element types are all Serializable, so these lists serialize along with
     * OrgModel.
     */
    public ArrayList<PicModel> org_environment;

    public ArrayList<PicModelZJ> org_identification;

    public ArrayList<ImModel> org_service;

}
