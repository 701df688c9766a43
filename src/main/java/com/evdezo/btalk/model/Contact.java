/*
 * A serializable name and mobile phone pair that has setters but no getters.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Contact implements Serializable {
	private String name, mobilePhone;

	public void setName(String name) { this.name = name; }
	public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
}
