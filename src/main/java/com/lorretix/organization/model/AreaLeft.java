/*
 * Parent area entry whose townList holds its AreaRight children; townList is null until assigned.
 */
package com.lorretix.organization.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AreaLeft implements Serializable {
    public String id;
    public String name;
    public String parent_id;
    public ArrayList<AreaRight> townList;

}
