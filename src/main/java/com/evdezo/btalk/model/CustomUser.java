/*
 * Holds user identity, profile and friend-status values in public fields that callers read and
 * write directly, with no accessors.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class CustomUser implements Serializable{
	public long id;
	public String friend_st;
	
	public String userId;
	public String phone, user_nm, nickname, profile_img;
	
	public boolean in;
	public String msg;
}
