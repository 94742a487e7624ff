/*
 * Second-level category entry linked upward by parent_id, with name, picture and sort text.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class CourseSencondModel implements Serializable {
    public String id;
    public String cat_name;
    public String parent_id;
    public String pic;
    public String sort;

}
