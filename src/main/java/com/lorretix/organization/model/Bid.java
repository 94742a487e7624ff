/*
 * Bid record linking publishProId and userId with a status and three Date fields, which are
 * mutable and held by reference.
 */
package com.lorretix.organization.model;

import java.io.Serializable;
import java.util.Date;

public class Bid implements Serializable  {

    public Integer bidId;
    public int publishProId;
    public int userId;
    public Date bidTime;
    public String bidStatus;
    public Date bidCdt;
    public Date bidUdt;

}
