/*
 * A serializable record pairing an id with a block_msg text; both fields have a getter and a
 * setter.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class BlockMsg implements Serializable {
	private long id;
	private String block_msg;

	public long getId() { return id; }
	public String getBlock_msg() { return block_msg; }
	public void setId(long id) { this.id = id; }
	public void setBlock_msg(String block_msg) { this.block_msg = block_msg; }
}
