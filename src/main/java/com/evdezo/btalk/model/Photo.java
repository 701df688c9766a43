package com.evdezo.btalk.model;

import java.io.Serializable;

public class Photo implements Serializable {
	private long id, file_size, created_time;
	private String real_path, original_file_nm, file_extension;
}
