/*
 * A serializable menu entry of an int menuId and a name; its name is the same as
 * android.view.Menu, so an activity using both must qualify one.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Menu implements Serializable {
	private int menuId;
	private String name;

	public int getMenuId() { return menuId; }
	public String getName() { return name; }
	public void setMenuId(int menuId) { this.menuId = menuId; }
	public void setName(String name) { this.name = name; }
}
