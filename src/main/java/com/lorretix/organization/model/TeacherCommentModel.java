/*
 * Comment on a teacher tied to order_id, course_id, stu_id and tch_id, with content, create_time,
 * nikename and course_name.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class TeacherCommentModel implements Serializable {

    public String id;

    public String order_id;

    public String course_id;

    public String stu_id;

    public String tch_id;

    public String content;

    public String create_time;

    public String nikename;

    public String course_name;
}
