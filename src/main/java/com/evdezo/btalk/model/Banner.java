/*
 * Serializable data holder for a banner entry: its type, image, link, text, owner and store name,
 * plus flags kept as Strings. Getters and setters only pass values through.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Banner implements Serializable {

	private long id;
	private String banner_type;
	/**
	 * Held as a String; nothing here loads or checks the image it refers to.
	 */
	private String banner_img;
	/**
	 * Flags are plain Strings with no check on their values, and they stay null until set.
	 */
	private String main_fl;
	private String del_fl;
	private long user_id;
	private String user_nm;
	private String store_nm;
	private String banner_nm;
	private String banner_content;
	private String banner_link;
	
	/**
	 * Primitive int, so an unset position reads as 0, the same as the first slot.
	 */
	private int position; //드래그 순서
	/**
	 * JSON text kept as a String; it is not parsed here or kept in step with the other fields.
	 */
	private String userBannerJson;
	
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getUserBannerJson() {
		return userBannerJson;
	}

	public void setUserBannerJson(String userBannerJson) {
		this.userBannerJson = userBannerJson;
	}

	public String getUser_nm() {
		return user_nm;
	}

	public void setUser_nm(String user_nm) {
		this.user_nm = user_nm;
	}

	public String getStore_nm() {
		return store_nm;
	}

	public void setStore_nm(String store_nm) {
		this.store_nm = store_nm;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBanner_nm() {
		return banner_nm;
	}

	public void setBanner_nm(String banner_nm) {
		this.banner_nm = banner_nm;
	}

	public String getBanner_content() {
		return banner_content;
	}

	public void setBanner_content(String banner_content) {
		this.banner_content = banner_content;
	}

	public String getBanner_type() {
		return banner_type;
	}

	public void setBanner_type(String banner_type) {
		this.banner_type = banner_type;
	}

	public String getBanner_link() {
		return banner_link;
	}

	public void setBanner_link(String banner_link) {
		this.banner_link = banner_link;
	}

	public String getBanner_img() {
		return banner_img;
	}

	public void setBanner_img(String banner_img) {
		this.banner_img = banner_img;
	}

	public String getMain_fl() {
		return main_fl;
	}

	public void setMain_fl(String main_fl) {
		this.main_fl = main_fl;
	}

	public String getDel_fl() {
		return del_fl;
	}

	public void setDel_fl(String del_fl) {
		this.del_fl = del_fl;
	}

	

	

}
