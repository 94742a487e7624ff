/*
 * Top-level course category whose children list holds CourseSencondModel entries; children is null
 * until assigned, so callers check before iterating.
 */
package com.lorretix.organization.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseFirstModel implements Serializable {
    private static final long serialVersionUID = -2606152167448805348L;
    public String id;
    public String cat_name;
    public String parent_id;
    public String pic;
    public String sort;

    public ArrayList<CourseSencondModel> children;
}
