package com.evdezo.btalk.model;

import java.io.Serializable;

public class News implements Serializable {
	private long id, created_time;
	private String title, content;
}
