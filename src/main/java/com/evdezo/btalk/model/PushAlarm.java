/*
 * Holds one push alarm record: profile strings, message text and type codes, attachment details,
 * receiver and beacon id strings, a radius and distance, and several counters and flags. Every
 * accessor stores or returns its field unchanged, so no counter is kept in step with the id
 * strings or updated here.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class PushAlarm implements Serializable{
	/**
	 * All four start at 0; attachment_size is set separately from attachment and attachment_nm and
	 * is never computed from them.
	 */
	private long id, created_time, user_id, attachment_size;
	/**
	 * Every int here starts at 0; category_type has no initializer but Java still gives it 0, so
	 * all eight read alike until set.
	 */
	private int 
	  msg_type = 0
	, category_type
    , push_type = 0
    , member_cnt = 0, beacon_cnt = 0
    , location_cnt = 0
	, unread_cnt = 0			// 읽지 않는 카운트
	, unreceive_cnt = 0; 		// 수신자 비콘 수신하지 않는 카운트
	/**
	 * Both doubles start at 0.0 and take any value, negatives included, since setRadius and
	 * setDistance do not check.
	 */
	private double radius, distance;
	/**
	 * These start null, not empty, so calling a method on one before its setter runs throws
	 * NullPointerException.
	 */
	private String msg, popup_fl, del_fl, test_fl; 
	
	private String title;
	
	/**
	 * Profile strings are stored directly on the alarm and start null; no user object is
	 * referenced.
	 */
	private String nickname, phone, profile_img, bg_img;
	
	private String attachment, attachment_nm;
	
	/**
	 * Receiver and beacon ids arrive as single strings rather than lists; nothing here splits or
	 * counts them into member_cnt or beacon_cnt.
	 */
	private String receiver_ids, beacon_ids;
	private String etc;
	/**
	 * Four independent keep flags, one for each attachment kind named, each starting null.
	 */
	private String keep_file_fl, keep_image_fl, keep_video_fl, keep_map_fl;
	// 센싱후 멤버 위치 정보
	private String sensingLocationJson;
	public String getKeep_video_fl() {
		return keep_video_fl;
	}
	public void setKeep_video_fl(String keep_video_fl) {
		this.keep_video_fl = keep_video_fl;
	}
	public int getCategory_type() {
		return category_type;
	}
	public void setCategory_type(int category_type) {
		this.category_type = category_type;
	}
	public double getRadius() {
		return radius;
	}
	public String getKeep_image_fl() {
		return keep_image_fl;
	}
	public void setKeep_image_fl(String keep_image_fl) {
		this.keep_image_fl = keep_image_fl;
	}
	public void setRadius(double radius) {
		this.radius = radius;
	}
	public String getKeep_file_fl() {
		return keep_file_fl;
	}
	public void setKeep_file_fl(String keep_file_fl) {
		this.keep_file_fl = keep_file_fl;
	}
	public String getKeep_map_fl() {
		return keep_map_fl;
	}
	public void setKeep_map_fl(String keep_map_fl) {
		this.keep_map_fl = keep_map_fl;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public int getLocation_cnt() {
		return location_cnt;
	}
	public void setLocation_cnt(int location_cnt) {
		this.location_cnt = location_cnt;
	}
	/**
	 * Returns the stored text as is; no JSON is parsed or checked in this class.
	 */
	public String getSensingLocationJson() {
		return sensingLocationJson;
	}
	public void setSensingLocationJson(String sensingLocationJson) {
		this.sensingLocationJson = sensingLocationJson;
	}
	public int getBeacon_cnt() {
		return beacon_cnt;
	}
	public void setBeacon_cnt(int beacon_cnt) {
		this.beacon_cnt = beacon_cnt;
	}
	public String getBeacon_ids() {
		return beacon_ids;
	}
	public void setBeacon_ids(String beacon_ids) {
		this.beacon_ids = beacon_ids;
	}
	/**
	 * Stored as set; nothing here relates it to unread_cnt or member_cnt.
	 */
	public int getUnreceive_cnt() {
		return unreceive_cnt;
	}
	public void setUnreceive_cnt(int unreceive_cnt) {
		this.unreceive_cnt = unreceive_cnt;
	}
	public String getTest_fl() {
		return test_fl;
	}
	public void setTest_fl(String test_fl) {
		this.test_fl = test_fl;
	}
	public String getPopup_fl() {
		return popup_fl;
	}
	
	public void setPopup_fl(String popup_fl) {
		this.popup_fl = popup_fl;
	}
	public String getReceiver_ids() {
		return receiver_ids;
	}
	public void setReceiver_ids(String receiver_ids) {
		this.receiver_ids = receiver_ids;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getPush_type() {
		return push_type;
	}
	public void setPush_type(int push_type) {
		this.push_type = push_type;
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
	public long getUser_id() {
		return user_id;
	}
	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public String getAttachment() {
		return attachment;
	}
	public void setAttachment(String attachment) {
		this.attachment = attachment;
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
	public String getEtc() {
		return etc;
	}
	public void setEtc(String etc) {
		this.etc = etc;
	}
	public int getMember_cnt() {
		return member_cnt;
	}
	public void setMember_cnt(int member_cnt) {
		this.member_cnt = member_cnt;
	}
	public int getUnread_cnt() {
		return unread_cnt;
	}
	public void setUnread_cnt(int unread_cnt) {
		this.unread_cnt = unread_cnt;
	}
}
