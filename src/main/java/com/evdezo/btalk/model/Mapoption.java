/*
 * A serializable set of map options for one chattingroom_id: an int all_type and two string flags,
 * me_view_fl and you_view_fl. Every field has both a getter and a setter.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Mapoption implements Serializable {
	private long chattingroom_id;
	private int all_type;
	private String me_view_fl, you_view_fl;

	public long getChattingroom_id() { return chattingroom_id; }
	public int getAll_type() { return all_type; }
	public String getMe_view_fl() { return me_view_fl; }
	public String getYou_view_fl() { return you_view_fl; }
	public void setChattingroom_id(long chattingroom_id) { this.chattingroom_id = chattingroom_id; }
	public void setAll_type(int all_type) { this.all_type = all_type; }
	public void setMe_view_fl(String me_view_fl) { this.me_view_fl = me_view_fl; }
	public void setYou_view_fl(String you_view_fl) { this.you_view_fl = you_view_fl; }
}
