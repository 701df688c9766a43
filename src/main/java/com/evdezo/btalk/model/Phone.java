/*
 * A serializable wrapper around one phone string with a getter and a setter.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Phone implements Serializable {
	private String phone;

	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
}
