/*
 * Counters start at -1 so an unset value differs from a real zero.
 */
package com.lorretix.organization.model;

import java.util.ArrayList;

/**
 * 分页封装类
 */
public class BaseDateModel<T> {
    public int pageSize = -1;
    public int pageNumber = -1;
    public int totalRow = -1;
    public int totalPage = -1;

    public ArrayList<T> list;
}
