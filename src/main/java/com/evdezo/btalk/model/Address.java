/*
 * A serializable address with two address strings and a building detail; only way_address can be
 * set here, through the one-argument constructor.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Address implements Serializable {
	/**
	 * Only detailBuilding gets the "" initializer; the other two start null.
	 */
	private String way_address, jibun_address, detailBuilding = "";

	public Address() {
	}

	public Address(String way_address) {
		this.way_address = way_address;
	}

	public String getWay_address() { return way_address; }
	public String getJibun_address() { return jibun_address; }
	public String getDetailBuilding() { return detailBuilding == null ? "" : detailBuilding; }
}
