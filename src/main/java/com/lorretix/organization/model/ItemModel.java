/*
 * Plain holder of a menu entry's id and label; both fields are public and can be changed.
 */
package com.lorretix.organization.model;

/**
 * One menu entry: id is the key the caller acts on, name the label shown.
 */
public class ItemModel {
	public String id;
	public String name;

	public ItemModel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
