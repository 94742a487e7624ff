/*
 * Entry with id, image_src and title, plus a fixed serialVersionUID.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class ZXModel implements Serializable {
    private static final long serialVersionUID = -4549250821920088861L;
    public String id;
    public String image_src;
    public String title;
}
