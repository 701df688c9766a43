/*
 * Carries paging and filter values for a chat-message query: room and member ids, room type, view
 * mode, first and last id bounds, limit, offset, ordering text and two paging flags. The class
 * only stores values; callers must move first_id, last_id and offset between requests, since no
 * method here updates them.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class SearchChattingMsg implements Serializable{
	/**
	 * All ids start at 0, so a bound that was never set reads as 0.
	 */
	private long id, first_id, last_id
		,  chatting_room_id, member_id;
	private int room_type, view_mode;
	private int limit, offset;
	/**
	 * Ordering is plain text, null until set, and is not checked against any allowed set of
	 * values.
	 */
	private String order_by;
	
	private String del_fl;
	
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean isLastPage = false
				, isNewRefreshing = false;
	
	public String getOrder_by() {
		return order_by;
	}
	public void setOrder_by(String order_by) {
		this.order_by = order_by;
	}
	public long getMember_id() {
		return member_id;
	}
	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}
	public int getView_mode() {
		return view_mode;
	}
	public void setView_mode(int view_mode) {
		this.view_mode = view_mode;
	}
	public int getRoom_type() {
		return room_type;
	}
	public void setRoom_type(int room_type) {
		this.room_type = room_type;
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
	public String getDel_fl() {
		return del_fl;
	}
	public void setDel_fl(String del_fl) {
		this.del_fl = del_fl;
	}
	public long getFirst_id() {
		return first_id;
	}
	public void setFirst_id(long first_id) {
		this.first_id = first_id;
	}
	public long getLast_id() {
		return last_id;
	}
	public void setLast_id(long last_id) {
		this.last_id = last_id;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public boolean isLastPage() {
		return isLastPage;
	}
	public void setLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}
	public boolean isNewRefreshing() {
		return isNewRefreshing;
	}
	public void setNewRefreshing(boolean isNewRefreshing) {
		this.isNewRefreshing = isNewRefreshing;
	}
}
