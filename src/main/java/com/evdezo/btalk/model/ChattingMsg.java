/*
 * Serializable data holder for one chat message, together with the room and sender details shown
 * beside it: content, attachment, read and unread state, room type and members, and an optional
 * location. Apart from getCreated_time_format, which turns the stored seconds into a display
 * string, every method just reads or writes a field.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChattingMsg implements Serializable {
	/**
	 * Ids are primitive longs, 0 until set.
	 */
	private long id;
	private long chatting_room_id;
	private String profile_img;
	private String bg_img;
	private String nickname;
	private String member_nm;
	private String member_nms;
	private long user_id;
	private String phone;
	/**
	 * Message kind as an int; this class has no constants or checks for its values.
	 */
	private int msg_type;
	private String msg;
	/**
	 * Size, name and payload of an attachment are set separately; nothing ties them together or
	 * checks that they agree.
	 */
	private long attachment_size;
	private String attachment_nm;
	private String attachment;
	private String del_fl;
	/**
	 * Seconds since the epoch, since getCreated_time_format multiplies it by 1000 to get
	 * milliseconds.
	 */
	private long created_time;
	private String read_fl;
	private int member_cnt;
	/**
	 * Set independently of unread_user_ids; nothing here counts the ids to keep the two in step.
	 */
	private int unread_cnt;
	private int room_type;
	private String title;
	/**
	 * A String here, while ChattingRoom keeps member_id as a long, so convert it when moving it
	 * between the two.
	 */
	private String member_id;

	private String unread_user_ids;
	private long consult_user_id; //상담자 user_id
	
	private String etc;
	/**
	 * Coordinates default to 0.0, so an unset location cannot be told apart from a point at 0, 0.
	 */
	private double latitude;
	private double longitude;
	private long chattinglocation_id;
	/**
	 * Room flags are Strings with no value checks, and they are null until set.
	 */
	private String friend_room_fl;
	private String store_room_fl;
	private String map_fl;
	
	
	public String getMap_fl() {
		return map_fl;
	}

	public void setMap_fl(String map_fl) {
		this.map_fl = map_fl;
	}
	
	public String getStore_room_fl() {
		return store_room_fl;
	}

	public void setStore_room_fl(String store_room_fl) {
		this.store_room_fl = store_room_fl;
	}

	
	public String getFriend_room_fl() {
		return friend_room_fl;
	}

	public void setFriend_room_fl(String friend_room_fl) {
		this.friend_room_fl = friend_room_fl;
	}

	public long getChattinglocation_id() {
		return chattinglocation_id;
	}

	public void setChattinglocation_id(long chattinglocation_id) {
		this.chattinglocation_id = chattinglocation_id;
	}
	
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public String getEtc() {
		return etc;
	}

	public void setEtc(String etc) {
		this.etc = etc;
	}


	public long getConsult_user_id() {
		return consult_user_id;
	}

	public void setConsult_user_id(long consult_user_id) {
		this.consult_user_id = consult_user_id;
	}

	public String getUnread_user_ids() {
		return unread_user_ids;
	}

	public void setUnread_user_ids(String unread_user_ids) {
		this.unread_user_ids = unread_user_ids;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProfile_img() {
		return profile_img;
	}

	public void setProfile_img(String profile_img) {
		this.profile_img = profile_img;
	}

	public String getBg_img() {
		return bg_img;
	}

	public void setBg_img(String bg_img) {
		this.bg_img = bg_img;
	}

	public String getAttachment_nm() {
		return attachment_nm;
	}

	public void setAttachment_nm(String attachment_nm) {
		this.attachment_nm = attachment_nm;
	}

	public long getAttachment_size() {
		return attachment_size;
	}

	public void setAttachment_size(long attachment_size) {
		this.attachment_size = attachment_size;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getRoom_type() {
		return room_type;
	}

	public void setRoom_type(int room_type) {
		this.room_type = room_type;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public long getChatting_room_id() {
		return chatting_room_id;
	}

	public void setChatting_room_id(long chatting_room_id) {
		this.chatting_room_id = chatting_room_id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRead_fl() {
		return read_fl;
	}

	public void setRead_fl(String read_fl) {
		this.read_fl = read_fl;
	}

	public String getDel_fl() {
		return del_fl;
	}

	public void setDel_fl(String del_fl) {
		this.del_fl = del_fl;
	}

	public long getCreated_time() {
		return created_time;
	}

	public void setCreated_time(long created_time) {
		this.created_time = created_time;
	}
	
	/**
	 * Builds a Date from created_time * 1000 and formats it as yyyy.MM.dd HH:mm:ss in the default
	 * time zone and locale; for example, 0 becomes 1970.01.01 00:00:00 when that zone is UTC. A
	 * new SimpleDateFormat is made on each call, so no formatter state is shared between threads.
	 */
	public String getCreated_time_format(){
		Date date = new Date(created_time*1000);
		return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(date);
	}

	

}
