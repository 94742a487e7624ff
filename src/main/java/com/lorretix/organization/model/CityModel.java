/*
 * Small city entry: id, name, initial, and is_default and is_hot flags, all strings, with a fixed
 * serialVersionUID.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class CityModel implements Serializable {

    private static final long serialVersionUID = 5997259187396544831L;

    public String id ;
    public String name;
    public String initial;
    public String is_default;
    public String is_hot;

}
