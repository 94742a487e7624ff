/*
 * Video entry with the same fields as DSmodel: id, title, url, pic and recommend_date.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class VideoModel implements Serializable {

    public String id;
    public String title;
    public String url;
    public String pic;
    public String recommend_date;
}
