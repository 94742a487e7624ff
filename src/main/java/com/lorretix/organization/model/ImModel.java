/*
 * Maps an id and phone to an imUserId string.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class ImModel implements Serializable {
    public String id;
    public String phone;
    public String imUserId;
}
