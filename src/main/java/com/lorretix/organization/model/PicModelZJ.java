/*
 * Picture entry with zj_pic and zip_zj_pic; OrgModel.org_identification holds these.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class PicModelZJ  implements Serializable  {
    private static final long serialVersionUID = -1987069952117297751L;
    public String id;
    public String zj_pic;
    public String zip_zj_pic;
}
