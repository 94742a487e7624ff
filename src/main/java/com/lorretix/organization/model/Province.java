/*
 * Province with an is_open flag whose children list holds its CityItem entries.
 */
package com.lorretix.organization.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Province implements Serializable {
    public String name;
    public String id;
    public String is_open;
    public ArrayList<CityItem> children;
}
