/*
 * Image entry with picture, url, title and sort, linked act_id and area_id, is_activity and
 * is_show flags, and a description.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class DSImageModel  implements Serializable {
    private static final long serialVersionUID = -404322661343740960L;

    public String id;

    public String pic;

    public String url;

    public String title;

    public String sort;

    public String act_id;

    public String area_id;

    public String is_activity;

    public String description;
    public String is_show;


}
