package com.evdezo.btalk.model;

import java.io.Serializable;

public class Programinfo implements Serializable {
	private long id;
	private int version_code;
	private String version_name, content, update_url;
}
