/*
 * A serializable record of a user's store menu entry: ids of the user, seller, store menu and used
 * coupon, created and used times, prices, points, discount values, menu and store names, and two
 * status strings. Most numeric fields can be set here. created_time, used_time, discount,
 * discount_gb, the names, the image and storemenu_st have getters only.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class UserStoreMenu implements Serializable {
	/**
	 * use_coupon_id and used_time default to 0 when never set.
	 */
	private long id, user_id, seller_id, storemenu_id, use_coupon_id, created_time, used_time;
	/**
	 * No member derives total_price from price, discount or points; each value is stored as it is
	 * given.
	 */
	private int price, total_price, save_point, use_point, discount, discount_gb;
	/**
	 * Of the text fields, only storemenu_st_in has a setter.
	 */
	private String menu_img, menu_nm, store_nm, storemenu_st, storemenu_st_in;

	public long getId() { return id; }
	public long getUser_id() { return user_id; }
	public long getSeller_id() { return seller_id; }
	public long getStoremenu_id() { return storemenu_id; }
	public long getUse_coupon_id() { return use_coupon_id; }
	public long getCreated_time() { return created_time; }
	public long getUsed_time() { return used_time; }
	public int getPrice() { return price; }
	public int getTotal_price() { return total_price; }
	public int getSave_point() { return save_point; }
	public int getUse_point() { return use_point; }
	public int getDiscount() { return discount; }
	public int getDiscount_gb() { return discount_gb; }
	public String getMenu_img() { return menu_img; }
	public String getMenu_nm() { return menu_nm; }
	public String getStore_nm() { return store_nm; }
	public String getStoremenu_st() { return storemenu_st; }
	public String getStoremenu_st_in() { return storemenu_st_in; }
	/**
	 * Changing storemenu_st_in leaves storemenu_st untouched.
	 */
	public void setStoremenu_st_in(String storemenu_st_in) { this.storemenu_st_in = storemenu_st_in; }
	public void setId(long id) { this.id = id; }
	public void setUser_id(long user_id) { this.user_id = user_id; }
	public void setSeller_id(long seller_id) { this.seller_id = seller_id; }
	public void setStoremenu_id(long storemenu_id) { this.storemenu_id = storemenu_id; }
	public void setUse_coupon_id(long use_coupon_id) { this.use_coupon_id = use_coupon_id; }
	public void setPrice(int price) { this.price = price; }
	public void setTotal_price(int total_price) { this.total_price = total_price; }
	public void setSave_point(int save_point) { this.save_point = save_point; }
	public void setUse_point(int use_point) { this.use_point = use_point; }
}
