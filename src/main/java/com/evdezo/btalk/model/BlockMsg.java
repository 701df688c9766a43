package com.evdezo.btalk.model;

import java.io.Serializable;

public class BlockMsg implements Serializable {
	private long id;
	private String block_msg;

	public long getId() { return id; }
	public String getBlock_msg() { return block_msg; }
}
