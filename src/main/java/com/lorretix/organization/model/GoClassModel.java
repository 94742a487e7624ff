/*
 * One course detail entry with big_time and end_time strings and a description.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class GoClassModel implements Serializable {

    public String id;

    public String big_time;

    public String description;

    public String end_time;

}
