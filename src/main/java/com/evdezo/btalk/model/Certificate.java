/*
 * A serializable certificate record holding user ids, times, sex_gb and user_type, and many text
 * fields such as address, store, phone, image and status. Only id, user_id, certificate_st and
 * reject_msg have setters. The other fields have getters only, so within this class they keep
 * their defaults unless something that writes fields directly, such as Java deserialization, fills
 * them.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Certificate implements Serializable {
	/**
	 * created_time and updated_time are read-only here.
	 */
	private long id, user_id, created_time, updated_time;
	private int sex_gb, user_type;
	/**
	 * All of these start null; none of them is assigned by any member of this class.
	 */
	private String address, address_details, association, birthday, certificate_img, certificate_location, certificate_msg,
			certificate_st, msg, nickname, phone, re_fl, reject_msg, store_nm, store_phone1, userId, user_nm;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getUser_id() { return user_id; }
	public void setUser_id(long user_id) { this.user_id = user_id; }
	public long getCreated_time() { return created_time; }
	public long getUpdated_time() { return updated_time; }
	public int getSex_gb() { return sex_gb; }
	public int getUser_type() { return user_type; }
	public String getAddress() { return address; }
	public String getAddress_details() { return address_details; }
	public String getAssociation() { return association; }
	public String getBirthday() { return birthday; }
	public String getCertificate_img() { return certificate_img; }
	public String getCertificate_location() { return certificate_location; }
	public String getCertificate_msg() { return certificate_msg; }
	public String getCertificate_st() { return certificate_st; }
	/**
	 * certificate_st and reject_msg are the only text fields that can be changed through this
	 * class.
	 */
	public void setCertificate_st(String certificate_st) { this.certificate_st = certificate_st; }
	public String getMsg() { return msg; }
	public String getNickname() { return nickname; }
	public String getPhone() { return phone; }
	public String getRe_fl() { return re_fl; }
	public String getReject_msg() { return reject_msg; }
	public void setReject_msg(String reject_msg) { this.reject_msg = reject_msg; }
	public String getStore_nm() { return store_nm; }
	public String getStore_phone1() { return store_phone1; }
	public String getUserId() { return userId; }
	public String getUser_nm() { return user_nm; }
}
