package com.evdezo.btalk.model;

import java.io.Serializable;

public class Address implements Serializable {
	private String way_address, jibun_address, detailBuilding = "";

	public String getWay_address() { return way_address; }
	public String getJibun_address() { return jibun_address; }
	public String getDetailBuilding() { return detailBuilding == null ? "" : detailBuilding; }
}
