package com.lorretix.organization.model;

import java.io.Serializable;

/**
 * Name and type pair set only through its two-argument constructor, name first.
 */
public class TypeModel implements Serializable {
    public String name;
    public String type;
    public TypeModel(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
