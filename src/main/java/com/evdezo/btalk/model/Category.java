/*
 * Serializable data holder for a category with a name, a sort value and an int kind field.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Category implements Serializable{

	private long id;
	private String category_nm;
	private int order_by;
	private int category_gb;

	
	public int getCategory_gb() {
		return category_gb;
	}

	public void setCategory_gb(int category_gb) {
		this.category_gb = category_gb;
	}

	public int getOrder_by() {
		return order_by;
	}

	public void setOrder_by(int order_by) {
		this.order_by = order_by;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCategory_nm() {
		return category_nm;
	}

	public void setCategory_nm(String category_nm) {
		this.category_nm = category_nm;
	}
	
	/**
	 * Returns only the name, so list adapters that display toString show it; it is null if the
	 * name was never set.
	 */
	public String toString(){
		return this.category_nm;
	}
}
