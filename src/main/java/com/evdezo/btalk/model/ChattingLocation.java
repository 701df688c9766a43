/*
 * Serializable data holder for a chatting location: address parts, a full name, flags, owner,
 * timestamps, counters and a selection mark. It has no logic, and toString returns the full name
 * so a list can show it directly.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class ChattingLocation implements Serializable {
	private long id;
	/**
	 * A separate String from full_nm; toString uses full_nm, not this one.
	 */
	private String full_nm_locate;
	private String country;
	private String address_nm1;
	private String address_nm2;
	private String address_nm3;
	private String full_nm;
	/**
	 * Flags are Strings with no value checks, and they stay null until set.
	 */
	private String del_fl;
	private String main_fl;
	private long user_id;
	
	private String join_fl;
	/**
	 * Stored as longs with no unit conversion here, whereas ChattingMsg multiplies its
	 * created_time by 1000 before formatting.
	 */
	private long created_time;
	private long updated_time;
	
	/**
	 * The accessors are isCheck and setCheck, so bean introspection sees a property named check
	 * while field-based serializers see isCheck; it defaults to false.
	 */
	private boolean isCheck;
	/**
	 * Counters are set from outside; nothing here derives total_cnt from location_cnt and
	 * main_cnt.
	 */
	private long location_cnt;
	private long main_cnt;
	private long total_cnt;
	/**
	 * Sits alongside id; both are independent longs, and neither is filled from the other.
	 */
	private long chattinglocation_id;
	
	
	public long getChattinglocation_id() {
		return chattinglocation_id;
	}

	public void setChattinglocation_id(long chattinglocation_id) {
		this.chattinglocation_id = chattinglocation_id;
	}

	public long getTotal_cnt() {
		return total_cnt;
	}

	public void setTotal_cnt(long total_cnt) {
		this.total_cnt = total_cnt;
	}

	public long getMain_cnt() {
		return main_cnt;
	}

	public void setMain_cnt(long main_cnt) {
		this.main_cnt = main_cnt;
	}

	public long getLocation_cnt() {
		return location_cnt;
	}

	public void setLocation_cnt(long location_cnt) {
		this.location_cnt = location_cnt;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getJoin_fl() {
		return join_fl;
	}

	public void setJoin_fl(String join_fl) {
		this.join_fl = join_fl;
	}

	public long getUpdated_time() {
		return updated_time;
	}

	public void setUpdated_time(long updated_time) {
		this.updated_time = updated_time;
	}

	public long getCreated_time() {
		return created_time;
	}

	public void setCreated_time(long created_time) {
		this.created_time = created_time;
	}

	public String getMain_fl() {
		return main_fl;
	}

	public void setMain_fl(String main_fl) {
		this.main_fl = main_fl;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFull_nm_locate() {
		return full_nm_locate;
	}

	public void setFull_nm_locate(String full_nm_locate) {
		this.full_nm_locate = full_nm_locate;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAddress_nm1() {
		return address_nm1;
	}

	public void setAddress_nm1(String address_nm1) {
		this.address_nm1 = address_nm1;
	}

	public String getAddress_nm2() {
		return address_nm2;
	}

	public void setAddress_nm2(String address_nm2) {
		this.address_nm2 = address_nm2;
	}

	public String getAddress_nm3() {
		return address_nm3;
	}

	public void setAddress_nm3(String address_nm3) {
		this.address_nm3 = address_nm3;
	}

	public String getFull_nm() {
		return full_nm;
	}

	public void setFull_nm(String full_nm) {
		this.full_nm = full_nm;
	}

	public String getDel_fl() {
		return del_fl;
	}

	public void setDel_fl(String del_fl) {
		this.del_fl = del_fl;
	}
	
	
	/**
	 * Returns full_nm, which may be null, and ignores full_nm_locate and the address parts.
	 */
	public String toString(){
		return this.full_nm;
	}
	

}
