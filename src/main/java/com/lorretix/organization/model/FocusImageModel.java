/*
 * Has the same fields as DSImageModel but is a separate class with no shared parent, so values
 * move between them only by copying each field.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class FocusImageModel implements Serializable {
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
