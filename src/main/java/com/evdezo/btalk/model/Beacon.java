/*
 * A serializable beacon identified by uuid, major and minor, with an isCheck selection flag; id
 * has a getter only.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Beacon implements Serializable {
	private long id;
	private String uuid;
	private int major, minor;
	/**
	 * Starts false; only setCheck changes it.
	 */
	private boolean isCheck = false;

	public long getId() { return id; }
	public String getUuid() { return uuid; }
	public void setUuid(String uuid) { this.uuid = uuid; }
	public int getMajor() { return major; }
	public void setMajor(int major) { this.major = major; }
	public int getMinor() { return minor; }
	public void setMinor(int minor) { this.minor = minor; }
	public boolean isCheck() { return isCheck; }
	public void setCheck(boolean isCheck) { this.isCheck = isCheck; }
}
