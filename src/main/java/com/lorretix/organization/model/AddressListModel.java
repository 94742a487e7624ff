/*
 * Carries one address entry as strings: owner id and type, province and city each as a name field
 * and an addr_ field, detail, default flag and creation time.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class AddressListModel implements Serializable {
    public String id;
    public String user_id;
    public String user_type;
    public String prov_name;
    public String addr_prov;
    public String city_name;
    public String addr_city;
    public String detail_addr;
    public String default_addr;
    public String create_time;
}
