/*
 * Carries filter and paging values for a writing query: owner, group, receiver, referencer,
 * grantor, reader and parent ids, content text, a date range as strings, an approval state, a
 * writing type and an unconfirmed-type selector. Every String starts as empty text rather than
 * null, while the selector starts null. Values are stored and returned unchanged, and the paging
 * bounds move only when callers set them.
 */
package com.evdezo.btalk.model;

import com.evdezo.btalk.myUtils.StaticValues;

import java.io.Serializable;

public class SearchWriting implements Serializable{
	/**
	 * All ten ids start at 0, so an id filter set to 0 cannot be told apart from one that was
	 * never set.
	 */
	private long id, group_id
			, user_id
			, receiver_id, referencer_id
			, first_id, last_id
			,  grantor_id, read_user_id, parent_id;
	

	/**
	 * Starting these at empty text means the getters return "" rather than null unless a setter is
	 * passed null.
	 */
	private String content = "", start_date = "", end_date = "", del_fl = "";
	
	/**
	 * All start at 0; writing_type is a plain int code with no range check.
	 */
	private int limit, offset, writing_type;
	
	private boolean isLastPage = false, isNewRefreshing = false;
	
	/**
	 * Also starts as empty text.
	 */
	private String approval_st = "";
	
	/**
	 * Starts null, and the setter also accepts null, so the getter may return null at any time.
	 */
	private StaticValues.WritingUnconfirmedType writingUnconfirmedType = null;
	
	public long getParent_id() {
		return parent_id;
	}

	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}

	public StaticValues.WritingUnconfirmedType getWritingUnconfirmedType() {
		return writingUnconfirmedType;
	}

	public void setWritingUnconfirmedType(
			StaticValues.WritingUnconfirmedType writingUnconfirmedType) {
		this.writingUnconfirmedType = writingUnconfirmedType;
	}

	public String getApproval_st() {
		return approval_st;
	}

	public void setApproval_st(String approval_st) {
		this.approval_st = approval_st;
	}

	public int getWriting_type() {
		return writing_type;
	}

	public void setWriting_type(int writing_type) {
		this.writing_type = writing_type;
	}

	public long getGrantor_id() {
		return grantor_id;
	}

	public void setGrantor_id(long grantor_id) {
		this.grantor_id = grantor_id;
	}

	public boolean isNewRefreshing() {
		return isNewRefreshing;
	}

	public void setNewRefreshing(boolean isNewRefreshing) {
		this.isNewRefreshing = isNewRefreshing;
	}

	public boolean isLastPage() {
		return isLastPage;
	}

	public void setLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}

	public long getLast_id() {
		return last_id;
	}

	public void setLast_id(long last_id) {
		this.last_id = last_id;
	}

	public long getFirst_id() {
		return first_id;
	}

	public void setFirst_id(long first_id) {
		this.first_id = first_id;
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

	
	public String getDel_fl() {
		return del_fl;
	}

	public void setDel_fl(String del_fl) {
		this.del_fl = del_fl;
	}

	public long getGroup_id() {
		return group_id;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getRead_user_id() {
		return read_user_id;
	}

	public void setRead_user_id(long read_user_id) {
		this.read_user_id = read_user_id;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public long getReceiver_id() {
		return receiver_id;
	}

	public void setReceiver_id(long receiver_id) {
		this.receiver_id = receiver_id;
	}

	public long getReferencer_id() {
		return referencer_id;
	}

	public void setReferencer_id(long referencer_id) {
		this.referencer_id = referencer_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStart_date() {
		return start_date;
	}

	/**
	 * Dates are free text; no format is parsed or enforced, and nothing checks that the start is
	 * not after the end.
	 */
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
}
