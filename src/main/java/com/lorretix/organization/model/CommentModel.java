/*
 * A comment tied to order_id and to org, tch and stu ids, with the commenter's nickname, avatar,
 * creation time and content.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class CommentModel implements Serializable {
    public String id;
    public String order_id;
    public String org_id;
    public String tch_id;
    public String stu_id;
    public String nickname;
    public String avatar;
    public String create_time;
    public String content;
}
