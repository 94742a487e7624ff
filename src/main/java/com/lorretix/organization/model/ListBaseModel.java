/*
 * Page wrapper: counters start at -1, firstPage true and lastPage false, until assigned.
 */
package com.lorretix.organization.model;

import java.util.ArrayList;

public class ListBaseModel<T> {
    public int pageSize = -1;
    public int pageNumber = -1;
    public int totalRow = -1;
    public int totalPage = -1;
    public boolean lastPage = false;
    public boolean firstPage = true;
    public ArrayList<T> list;
}
