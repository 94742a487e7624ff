/*
 * Info entry: id, title, picture, recommend_date and create_time, all strings.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class InfoModel implements Serializable {
    public String id;
    public String title;
    public String pic;
    public String recommend_date;
    public String create_time;
}
