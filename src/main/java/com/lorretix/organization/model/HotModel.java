/*
 * Minimal id and name pair with its serialVersionUID fixed at 1.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class HotModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id ;
    public String name ;
}
