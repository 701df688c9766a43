/*
 * A serializable news item with title, content and created_time; id has no accessor.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class News implements Serializable {
	private long id, created_time;
	private String title, content;

	public long getCreated_time() { return created_time; }
	public String getTitle() { return title; }
	public String getContent() { return content; }
}
