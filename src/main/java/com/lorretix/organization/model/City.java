/*
 * City record with ids, names, level, codes, coordinates as text, status and pinYin; the Integer
 * fields are null until set.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class City implements Serializable  {

    public String cityId;
    public String cityName;
    public String shortName;
    public String parentId;
    public Integer levelType;
    public String cityCode;
    public String zipCode;
    public String longtitude;
    public String latitude;
    public Integer status;
    public String pinYin;
}
