package com.lorretix.organization.model;

import java.io.Serializable;

/**
 * Child area entry with id and name, linked upward through parent_id.
 */
public class AreaRight implements Serializable {
    public String id;
    public String name;
    public String parent_id;

}
