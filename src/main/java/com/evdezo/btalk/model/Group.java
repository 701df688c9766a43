/*
 * Holds one group record with its parent link, level and company, its authority, user and
 * chatting-room lists, and display strings for members. Every String starts empty and every list
 * starts as an empty ArrayList, so getters return non-null values unless a setter is passed null.
 * The list getters hand out the stored list itself and the list setters keep the caller's list, so
 * changes made on either side show up in the group.
 */
package com.evdezo.btalk.model;

import com.evdezo.btalk.utils.IndexUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable{
	private long id, company_id, parent_id, level;
	private String group_nm = "", group_nm_chosung = "", group_desc = "", use_fl = "", del_fl = "";
	
	private ArrayList<Authority> authorityList = new ArrayList<Authority>();
	private ArrayList<User> userList = new ArrayList<User>();
	private ArrayList<ChattingRoom> chattingRoomList = new ArrayList<ChattingRoom>();
	private boolean isCheck = false;
	private String parent_group_nm = "";
	
	/**
	 * Starts at 0 and is set on its own; it is not kept equal to the size of any list here.
	 */
	private int group_cnt;
	
	/**
	 * Member ids, names and nicknames are held as single strings, set separately from userList; no
	 * method builds them from the list.
	 */
	private String user_ids = "";
	private String user_nms = "";
	private String nicknames = "";
	
	
	public ArrayList<ChattingRoom> getChattingRoomList() {
		return chattingRoomList;
	}
	public void setChattingRoomList(ArrayList<ChattingRoom> chattingRoomList) {
		this.chattingRoomList = chattingRoomList;
	}
	public String getNicknames() {
		return nicknames;
	}
	public void setNicknames(String nicknames) {
		this.nicknames = nicknames;
	}
	public int getGroup_cnt() {
		return group_cnt;
	}
	public void setGroup_cnt(int group_cnt) {
		this.group_cnt = group_cnt;
	}
	/**
	 * Computed from the current group_nm by IndexUtil.getChoSungList on every call, so it follows
	 * later setGroup_nm calls; there is no matching setter.
	 */
	public String getGroup_nm_chosung() {
		return IndexUtil.getChoSungList(group_nm);
	}
	public String getUser_nms() {
		return user_nms;
	}
	public void setUser_nms(String user_nms) {
		this.user_nms = user_nms;
	}
	public String getUser_ids() {
		return user_ids;
	}
	public void setUser_ids(String user_ids) {
		this.user_ids = user_ids;
	}
	public ArrayList<User> getUserList() {
		return userList;
	}
	public void setUserList(ArrayList<User> userList) {
		this.userList = userList;
	}
	public ArrayList<Authority> getAuthorityList() {
		return authorityList;
	}
	public void setAuthorityList(ArrayList<Authority> authorityList) {
		this.authorityList = authorityList;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public long getCompany_id() {
		return company_id;
	}
	public void setCompany_id(long company_id) {
		this.company_id = company_id;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getParent_id() {
		return parent_id;
	}
	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}
	public String getGroup_nm() {
		return group_nm;
	}
	public void setGroup_nm(String group_nm) {
		this.group_nm = group_nm;
	}
	public String getGroup_desc() {
		return group_desc;
	}
	public void setGroup_desc(String group_desc) {
		this.group_desc = group_desc;
	}
	public String getUse_fl() {
		return use_fl;
	}
	public void setUse_fl(String use_fl) {
		this.use_fl = use_fl;
	}
	public String getDel_fl() {
		return del_fl;
	}
	public void setDel_fl(String del_fl) {
		this.del_fl = del_fl;
	}
	public long getLevel() {
		return level;
	}
	public void setLevel(long level) {
		this.level = level;
	}
	public String getParent_group_nm() {
		return parent_group_nm;
	}
	public void setParent_group_nm(String parent_group_nm) {
		this.parent_group_nm = parent_group_nm;
	}
	
	/**
	 * Returns the name alone, so any code that prints or concatenates a Group shows group_nm, or
	 * null if setGroup_nm was given null.
	 */
	@Override
	public String toString() {
		return group_nm;
	}
}
