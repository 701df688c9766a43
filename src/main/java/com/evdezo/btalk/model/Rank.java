/*
 * A serializable rank with id, level, rank_nm and a list of User. isCheck can be set but has no
 * getter.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Rank implements Serializable {
	private long id, level;
	private String rank_nm;
	/**
	 * Starts empty, never null, and getUserList returns this same list, so callers add users to it
	 * directly.
	 */
	private ArrayList<User> userList = new ArrayList<User>();
	private boolean isCheck = false;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getLevel() { return level; }
	public void setLevel(long level) { this.level = level; }
	public String getRank_nm() { return rank_nm; }
	public void setRank_nm(String rank_nm) { this.rank_nm = rank_nm; }
	public ArrayList<User> getUserList() { return userList; }
	public void setCheck(boolean isCheck) { this.isCheck = isCheck; }
}
