/*
 * Pairs a status string with a result string; both start null and each setter stores its argument
 * unchanged.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class RequestResult implements Serializable{
	private String _STATUS, _RESULT;

	public String get_STATUS() {
		return _STATUS;
	}

	public void set_STATUS(String _status) {
		this._STATUS = _status;
	}

	public String get_RESULT() {
		return _RESULT;
	}

	public void set_RESULT(String _result) {
		this._RESULT = _result;
	}
}
