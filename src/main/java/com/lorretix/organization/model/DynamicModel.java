/*
 * Dynamic item of an org_id: name, title, time window, url, picture, status, sort and context
 * text.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class DynamicModel implements Serializable {
    public String id;
    public String org_id;
    public String dy_name;
    public String begin_time;
    public String end_time;
    public String url;
    public String pic;
    public String status;
    public String sort;
    public String dy_context;
    public String title;
}
