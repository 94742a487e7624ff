/*
 * Category entry for display: id, picture and cat_name, with a fixed serialVersionUID.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class HotTypeModel implements Serializable {
    private static final long serialVersionUID = -5054948482278671006L;

    public String id;
    public String pic;
    public String cat_name;
}
