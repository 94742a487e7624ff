/*
 * Holds time, date and an is_up flag; unlike most models here it is not Serializable.
 */
package com.lorretix.organization.model;

public class Modle {
    public String time;
    public String date;
    public boolean is_up;
}
