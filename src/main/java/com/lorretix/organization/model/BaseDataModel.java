package com.lorretix.organization.model;

import java.util.ArrayList;

/**
 * Wraps Rows of any type T with a Total that stays -1 until assigned.
 */
public class BaseDataModel<T> {
    public int Total = -1;
    public ArrayList<T> Rows;
    public String success;
}
