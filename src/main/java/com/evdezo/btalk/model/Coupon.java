/*
 * Holds one coupon record as a serializable bean whose getters and setters store and return each
 * value unchanged, with no validation and no value derived from another. No constructor or
 * initializer sets values apart from isCheck, so every numeric field reads 0, every String null
 * and the flag false until a setter is called.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Coupon implements Serializable{
	/**
	 * All five long values start at 0; the two times are plain numbers, and this class fixes no
	 * unit for them.
	 */
	private long id, user_id, usercoupon_id, start_time, end_time;
	/**
	 * The text forms of the two times are stored apart from the long times, and no setter updates
	 * one from the other, so callers must set both to keep them consistent.
	 */
	private String end_time_text, start_time_text;
	/**
	 * Unlike the other identifiers this one is a String, so it can hold any text, including null.
	 */
	private String storemenu_id;
	private String store_nm;
	private String coupon_nm;
	private String coupon_content;
	/**
	 * Two separate image strings; neither getter falls back to the other when one is null.
	 */
	private String coupon_img, upload_coupon_img;
	private String del_fl;
	private String coupon_st;
	
	private int discount_gb;
	private int discount;
	private int limit_cnt;
	/**
	 * Starts false; because the accessors are isCheck() and setCheck(), bean tools see this
	 * property as check.
	 */
	private boolean isCheck = false;
	
	public String getUpload_coupon_img() {
		return upload_coupon_img;
	}
	public void setUpload_coupon_img(String upload_coupon_img) {
		this.upload_coupon_img = upload_coupon_img;
	}
	public long getUser_id() {
		return user_id;
	}
	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public String getCoupon_st() {
		return coupon_st;
	}
	public void setCoupon_st(String coupon_st) {
		this.coupon_st = coupon_st;
	}
	public long getUsercoupon_id() {
		return usercoupon_id;
	}
	public void setUsercoupon_id(long usercoupon_id) {
		this.usercoupon_id = usercoupon_id;
	}
	public String getStore_nm() {
		return store_nm;
	}
	public void setStore_nm(String store_nm) {
		this.store_nm = store_nm;
	}
	public String getStoremenu_id() {
		return storemenu_id;
	}
	public void setStoremenu_id(String storemenu_id) {
		this.storemenu_id = storemenu_id;
	}
	public String getStart_time_text() {
		return start_time_text;
	}
	public void setStart_time_text(String start_time_text) {
		this.start_time_text = start_time_text;
	}
	public String getEnd_time_text() {
		return end_time_text;
	}
	public void setEnd_time_text(String end_time_text) {
		this.end_time_text = end_time_text;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getCoupon_nm() {
		return coupon_nm;
	}
	public void setCoupon_nm(String coupon_nm) {
		this.coupon_nm = coupon_nm;
	}
	public String getCoupon_content() {
		return coupon_content;
	}
	public void setCoupon_content(String coupon_content) {
		this.coupon_content = coupon_content;
	}
	public String getCoupon_img() {
		return coupon_img;
	}
	public void setCoupon_img(String coupon_img) {
		this.coupon_img = coupon_img;
	}
	public long getStart_time() {
		return start_time;
	}
	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}
	public long getEnd_time() {
		return end_time;
	}
	/**
	 * Nothing compares this with start_time, so an end earlier than the start is stored as given.
	 */
	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}
	
	public int getLimit_cnt() {
		return limit_cnt;
	}
	public void setLimit_cnt(int limit_cnt) {
		this.limit_cnt = limit_cnt;
	}
	
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public int getDiscount_gb() {
		return discount_gb;
	}
	public void setDiscount_gb(int discount_gb) {
		this.discount_gb = discount_gb;
	}
	public String getDel_fl() {
		return del_fl;
	}
	public void setDel_fl(String del_fl) {
		this.del_fl = del_fl;
	}
}
