/*
 * A serializable point record: an int point amount, the ids of a user and a seller, a
 * created_time, and a menu image, menu name and store name. Only user_id and seller_id can be set
 * through this class.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Point implements Serializable {
	private long id, user_id, seller_id, created_time;
	private int point;
	private String menu_img, menu_nm, store_nm;

	public long getId() { return id; }
	public long getUser_id() { return user_id; }
	public long getSeller_id() { return seller_id; }
	public long getCreated_time() { return created_time; }
	public int getPoint() { return point; }
	public String getMenu_img() { return menu_img; }
	public String getMenu_nm() { return menu_nm; }
	public String getStore_nm() { return store_nm; }
	public void setUser_id(long user_id) { this.user_id = user_id; }
	public void setSeller_id(long seller_id) { this.seller_id = seller_id; }
}
