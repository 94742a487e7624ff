package com.lorretix.organization.model;

import java.io.Serializable;

/**
 * User account and profile: phone, nickname, status, registration time, im_token and token,
 * personal details, address with addr_id, coordinates, introduction texts and is_sign flag, all
 * strings.
 */
public class UserModel implements Serializable {
    public String id;
    public String phone;
    public String nickname;
    public String status;
    public String register_time;
    public String im_token;
    public String avatar;
    public String real_name;
    public String gender;
    public String birthday;
    public String email;
    public String integral;
    public String token;
    public String address;
    public String longitude;
    public String latitude;
    public String introduce;
    public String is_sign;
    public String intro_info;
    public String addr_id;
}
