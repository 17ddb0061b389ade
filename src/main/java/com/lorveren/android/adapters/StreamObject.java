package com.lorveren.android.adapters;

import android.graphics.drawable.Drawable;

/**
 * One group of the source list: its label (the key of its child list, so labels are unique), its
 * source name and the line shown under the label. The flag and icon are kept but not read.
 */
public class StreamObject {

	String label;
	String source;
	boolean flag;
	Drawable icon;
	// 1 once the source's albums are loaded, 0 before
	int status;
	int count;
	String subLabel;

	public StreamObject(String label, String source, boolean flag, Drawable icon) {
		this.label = label;
		this.source = source;
		this.flag = flag;
		this.icon = icon;
		this.status = 0;
		this.count = 0;
		this.subLabel = "";
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSubLabel(String subLabel) {
		this.subLabel = subLabel;
	}

	public String getLabel() {
		return label;
	}

	public String getSource() {
		return source;
	}

	public String getSubLabel() {
		return subLabel;
	}
}
