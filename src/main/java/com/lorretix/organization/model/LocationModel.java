/*
 * Built only through its constructor, which takes lng before lat; swapping the arguments swaps the
 * coordinates.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class LocationModel implements Serializable {
    public String lng;
    public String lat;

    public LocationModel(String lngStr, String latStr) {
        this.lng = lngStr;
        this.lat = latStr;
    }
}
