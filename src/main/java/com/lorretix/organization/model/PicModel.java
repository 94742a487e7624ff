/*
 * Picture entry pairing pic with zip_pic; OrgModel.org_environment holds these.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class PicModel  implements Serializable  {
    private static final long serialVersionUID = -1987069952117297751L;
    public String id;
    public String pic;
    public String zip_pic;
}
