/*
 * Serializable data holder for an authority record tied to a user and a group, with plain getters
 * and setters and no validation or logic.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Authority implements Serializable {
	/**
	 * Numeric ids default to 0 until set, so a 0 cannot be told apart from an id that was never
	 * filled.
	 */
	private long user_id;
	private long id;
	private long group_id;
	private String group_nm;
	private long authority_id;
	private long authoritymap_id;
	private String authority_st;
	private String authority_type;
	/**
	 * Kept as a raw String beside the single long authority_id; nothing here splits or parses it,
	 * so callers own its format.
	 */
	private String authority_ids;
	/**
	 * Like authority_ids, this is an unparsed String paired with the single authority_st.
	 */
	private String authority_sts;
	
	/**
	 * These names stay null until set, and the getters return them unchanged with no default.
	 */
	private String authority_nm;
	private String role_nm;
	
	
	public String getAuthority_ids() {
		return authority_ids;
	}

	public void setAuthority_ids(String authority_ids) {
		this.authority_ids = authority_ids;
	}

	public String getAuthority_sts() {
		return authority_sts;
	}

	public void setAuthority_sts(String authority_sts) {
		this.authority_sts = authority_sts;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getGroup_nm() {
		return group_nm;
	}

	public void setGroup_nm(String group_nm) {
		this.group_nm = group_nm;
	}

	public long getGroup_id() {
		return group_id;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	public long getAuthority_id() {
		return authority_id;
	}

	public void setAuthority_id(long authority_id) {
		this.authority_id = authority_id;
	}

	public long getAuthoritymap_id() {
		return authoritymap_id;
	}

	public void setAuthoritymap_id(long authoritymap_id) {
		this.authoritymap_id = authoritymap_id;
	}

	public String getAuthority_st() {
		return authority_st;
	}

	public void setAuthority_st(String authority_st) {
		this.authority_st = authority_st;
	}

	public String getAuthority_type() {
		return authority_type;
	}

	public void setAuthority_type(String authority_type) {
		this.authority_type = authority_type;
	}

	public String getAuthority_nm() {
		return authority_nm;
	}

	public void setAuthority_nm(String authority_nm) {
		this.authority_nm = authority_nm;
	}

	public String getRole_nm() {
		return role_nm;
	}

	public void setRole_nm(String role_nm) {
		this.role_nm = role_nm;
	}
	
}
