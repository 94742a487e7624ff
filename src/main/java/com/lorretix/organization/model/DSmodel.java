/*
 * Recommended item with id, title, url, picture and recommend_date, all strings.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class DSmodel implements Serializable {
    public String id;
    public String title;
    public String url;
    public String pic;
    public String recommend_date;
}
