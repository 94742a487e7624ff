/*
 * Holds a two-level category entry: a first id and name, a second id and name, and categoryCdt and
 * categoryUdt strings. Unlike most models here, the fields are private and reached only through
 * plain get and set methods, each of which stores or returns the value unchanged, with no check
 * for null or format.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class CategoryModel implements Serializable {

    /**
     * Every field stays null until its setter runs, so each getter returns null before that.
     */
    private String categoryId;
    private String categoryFirstId;
    private String categoryFirstName;
    private String categorySecondId;
    private String categorySecondName;
    private String categoryCdt;
    private String categoryUdt;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryFirstId() {
        return categoryFirstId;
    }

    public void setCategoryFirstId(String categoryFirstId) {
        this.categoryFirstId = categoryFirstId;
    }

    public String getCategoryFirstName() {
        return categoryFirstName;
    }

    public void setCategoryFirstName(String categoryFirstName) {
        this.categoryFirstName = categoryFirstName;
    }

    public String getCategorySecondId() {
        return categorySecondId;
    }

    public void setCategorySecondId(String categorySecondId) {
        this.categorySecondId = categorySecondId;
    }

    public String getCategorySecondName() {
        return categorySecondName;
    }

    public void setCategorySecondName(String categorySecondName) {
        this.categorySecondName = categorySecondName;
    }

    /**
     * The cdt and udt values are plain text, not dates, so any parsing or comparison is left to
     * callers.
     */
    public String getCategoryCdt() {
        return categoryCdt;
    }

    public void setCategoryCdt(String categoryCdt) {
        this.categoryCdt = categoryCdt;
    }

    public String getCategoryUdt() {
        return categoryUdt;
    }

    public void setCategoryUdt(String categoryUdt) {
        this.categoryUdt = categoryUdt;
    }
}
