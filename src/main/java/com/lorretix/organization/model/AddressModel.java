/*
 * Smaller address record with id, owner id, detail text, province, city and creation time, all
 * strings.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class AddressModel implements Serializable {
    public String id;
    public String user_id;
    public String detail_addr;//详细地址
    public String addr_prov;//省
    public String addr_city;//城市
    public String create_time;
}
