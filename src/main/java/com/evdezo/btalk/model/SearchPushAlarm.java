/*
 * A serializable search record for push alarms holding ids, a keyword, del_fl and test_fl flags,
 * and the window values limit, offset, first_id and last_id. Every field has a getter and a
 * setter.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class SearchPushAlarm implements Serializable {
	/**
	 * first_id and last_id are plain ids; this class does not check their order or their relation
	 * to offset.
	 */
	private long id, user_id, first_id, last_id;
	private int limit, offset;
	private String del_fl, test_fl, keyword;
	/**
	 * Starts false; only setNewRefreshing changes it.
	 */
	private boolean isNewRefreshing = false;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getUser_id() { return user_id; }
	public void setUser_id(long user_id) { this.user_id = user_id; }
	public long getFirst_id() { return first_id; }
	public void setFirst_id(long first_id) { this.first_id = first_id; }
	public long getLast_id() { return last_id; }
	public void setLast_id(long last_id) { this.last_id = last_id; }
	public int getLimit() { return limit; }
	public void setLimit(int limit) { this.limit = limit; }
	public int getOffset() { return offset; }
	public void setOffset(int offset) { this.offset = offset; }
	public String getDel_fl() { return del_fl; }
	public void setDel_fl(String del_fl) { this.del_fl = del_fl; }
	public String getTest_fl() { return test_fl; }
	public void setTest_fl(String test_fl) { this.test_fl = test_fl; }
	public String getKeyword() { return keyword; }
	public void setKeyword(String keyword) { this.keyword = keyword; }
	public boolean isNewRefreshing() { return isNewRefreshing; }
	public void setNewRefreshing(boolean isNewRefreshing) { this.isNewRefreshing = isNewRefreshing; }
}
