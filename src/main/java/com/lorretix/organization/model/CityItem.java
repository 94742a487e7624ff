/*
 * City entry with parent_id, names, lng and lat as text, and is_open and is_hot flags held as
 * strings.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class CityItem implements Serializable {
    public String id;
    public String parent_id;
    public String name;
    public String full_name;
    public String lng;
    public String lat;
    public String is_open;
    public String is_hot;
}
