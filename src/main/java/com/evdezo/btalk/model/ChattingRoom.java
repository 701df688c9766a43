/*
 * Serializable data holder for a chat room as listed for a user: title, type, members and member
 * groups, last message, kind flags, owner, timestamps and unread count. Every method reads or
 * writes a field except getTitle_chosung, which derives a value from the title through
 * IndexUtil.getChoSungList each time it is called.
 */
package com.evdezo.btalk.model;

import com.evdezo.btalk.utils.IndexUtil;

import java.io.Serializable;

public class ChattingRoom implements Serializable {

	private long id;
	private String title;
	/**
	 * Room type as an int; this class has no constants or checks for its values.
	 */
	private int room_type;
	private String member_nm;
	private String member_nms;
	private int member_cnt;
	private String profile_img;
	private int msg_type;
	/**
	 * last_msg_id, msg and msg_type describe the latest message and are set separately; nothing
	 * keeps them in step.
	 */
	private long last_msg_id;
	private String msg;
	/**
	 * A String flag with no value check, null until set.
	 */
	private String exist_room_manager_fl; //방장 유무
	private String member_group_id; //멤버 그룹아이디
	/**
	 * The singular and plural forms are separate Strings; neither is derived from the other.
	 */
	private String member_group_ids; //멤버 그룹아이디
	private String member_group_nm; //멤버 그룹명
	private String member_group_nms; //멤버 그룹명
	/**
	 * A long here, while ChattingMsg keeps member_id as a String.
	 */
	private long member_id; //멤버 아이디
	
	private String exist_you_fl;
	
	private long chattinglocation_id;
	private long no_user_id;
	
	/**
	 * These room-kind flags are independent Strings; nothing here stops more than one from being
	 * set.
	 */
	private String location_fl; //위치채팅방여부
	private String friend_room_fl; //회원1:1채팅방여부
	private String main_fl; //위치채팅방중 메인채팅방여부
	private String store_room_fl; //상점채팅방여부
	
	private String del_fl;
	private long user_id;
	/**
	 * Stored as raw longs with no unit handling in this class, and no formatter like ChattingMsg's
	 * is provided.
	 */
	private long updated_time;
	private long created_time;
	/**
	 * Set from outside; it is not computed from any message data held here.
	 */
	private int unread_cnt;


	public String getStore_room_fl() {
		return store_room_fl;
	}

	public void setStore_room_fl(String store_room_fl) {
		this.store_room_fl = store_room_fl;
	}

	public String getMain_fl() {
		return main_fl;
	}

	public void setMain_fl(String main_fl) {
		this.main_fl = main_fl;
	}

	public String getLocation_fl() {
		return location_fl;
	}

	public void setLocation_fl(String location_fl) {
		this.location_fl = location_fl;
	}

	public long getNo_user_id() {
		return no_user_id;
	}

	public void setNo_user_id(long no_user_id) {
		this.no_user_id = no_user_id;
	}

	public String getFriend_room_fl() {
		return friend_room_fl;
	}

	public void setFriend_room_fl(String friend_room_fl) {
		this.friend_room_fl = friend_room_fl;
	}

	public String getExist_you_fl() {
		return exist_you_fl;
	}

	public void setExist_you_fl(String exist_you_fl) {
		this.exist_you_fl = exist_you_fl;
	}

	public long getChattinglocation_id() {
		return chattinglocation_id;
	}

	public void setChattinglocation_id(long chattinglocation_id) {
		this.chattinglocation_id = chattinglocation_id;
	}

	

	public String getMember_group_nms() {
		return member_group_nms;
	}

	public void setMember_group_nms(String member_group_nms) {
		this.member_group_nms = member_group_nms;
	}

	public String getMember_group_ids() {
		return member_group_ids;
	}

	public void setMember_group_ids(String member_group_ids) {
		this.member_group_ids = member_group_ids;
	}

	public String getMember_group_id() {
		return member_group_id;
	}

	public void setMember_group_id(String member_group_id) {
		this.member_group_id = member_group_id;
	}

	public String getMember_group_nm() {
		return member_group_nm;
	}

	public void setMember_group_nm(String member_group_nm) {
		this.member_group_nm = member_group_nm;
	}

	public String getExist_room_manager_fl() {
		return exist_room_manager_fl;
	}

	public void setExist_room_manager_fl(String exist_room_manager_fl) {
		this.exist_room_manager_fl = exist_room_manager_fl;
	}

	public int getUnread_cnt() {
		return unread_cnt;
	}

	public void setUnread_cnt(int unread_cnt) {
		this.unread_cnt = unread_cnt;
	}

	public String getMember_nm() {
		return member_nm;
	}

	public void setMember_nm(String member_nm) {
		this.member_nm = member_nm;
	}

	public String getMember_nms() {
		return member_nms;
	}

	public void setMember_nms(String member_nms) {
		this.member_nms = member_nms;
	}

	public int getMember_cnt() {
		return member_cnt;
	}

	public void setMember_cnt(int member_cnt) {
		this.member_cnt = member_cnt;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public String getProfile_img() {
		return profile_img;
	}

	public void setProfile_img(String profile_img) {
		this.profile_img = profile_img;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDel_fl() {
		return del_fl;
	}

	public void setDel_fl(String del_fl) {
		this.del_fl = del_fl;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public long getMember_id() {
		return member_id;
	}

	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getRoom_type() {
		return room_type;
	}

	public void setRoom_type(int room_type) {
		this.room_type = room_type;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * Calls IndexUtil.getChoSungList on the current title on every call, so it follows setTitle
	 * and stores nothing; what it returns for a null title depends on IndexUtil.
	 */
	public String getTitle_chosung() {
		return IndexUtil.getChoSungList(title);
	}

	/**
	 * Changing the title also changes what getTitle_chosung returns on its next call.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public long getLast_msg_id() {
		return last_msg_id;
	}

	public void setLast_msg_id(long last_msg_id) {
		this.last_msg_id = last_msg_id;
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

}
