/*
 * A pair of a text and a drawable resource id, both set in the constructor and changed by no
 * member afterwards.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

public class Emoticon implements Serializable {
	private String text;
	private int drawableId;

	public Emoticon(String text, int drawableId) {
		this.text = text;
		this.drawableId = drawableId;
	}

	public String getText() { return text; }
	public int getDrawableId() { return drawableId; }
}
