package com.lorretix.organization.model;

import java.io.Serializable;

/**
 * Describes one area with id, name, parent id, code, type, level, short name, display order and
 * memo.
 */
public class AreaModel implements Serializable {
    public String areaId;
    public String areaName;
    public String areaParentId;
    public String areaCode;
    public String areaType;
    public Integer areaLevl;
    public String areaShortName;
    public String showOrder;
    /**
     * Starts at 0, so an area not set otherwise carries 0 rather than null.
     */
    public Integer isShow = 0;
    public String  memo;

}
