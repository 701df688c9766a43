/*
 * A serializable program info record of version_code, version_name, content and update_url, all
 * read-only here; id has no accessor.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Programinfo implements Serializable {
	private long id;
	private int version_code;
	private String version_name, content, update_url;

	public int getVersion_code() { return version_code; }
	public String getVersion_name() { return version_name; }
	public String getContent() { return content; }
	public String getUpdate_url() { return update_url; }
}
