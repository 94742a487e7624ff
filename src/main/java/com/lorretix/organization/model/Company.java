/*
 * Company profile with name, category, address, coordinates as text, email, two phone numbers,
 * website, fax, album and four companyq strings, plus numeric margin, comment and bid values.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class Company implements Serializable  {

    public Integer companyId;
    public String companyName;
    public Integer userId;
    public String companyCategory;
    public String companyAddress;
    public String companyCoor;
    public String companyEmail;
    public String companyTelOne;
    public String companyTelTwo;
    public String companyWebsite;
    public String companyFax;
    /**
     * Boxed Double stays null until set; unboxing a null one throws NullPointerException.
     */
    public Double companyMargin;
    public Double companyComment;
    public Integer companyBid;
    public String companyqOne;
    public String companyqTwo;
    public String companyqThree;
    public String companyqFour;
    public String companyAlbum;

}
