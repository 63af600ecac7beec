/*
 * Describes one menu entry as a Gson-mapped record: its label, type string, command id, a resource
 * id, checked and red flags, and two small data values. The fields are package-private, so classes
 * in this package can read and set them directly as well as through the accessors.
 */
package com.velridor.model;

import com.google.gson.annotations.SerializedName;

public class HIMSMenuItem {

	@SerializedName("menu")
	String menu;
	@SerializedName("type")
	String type;
	@SerializedName("id")	// command id
	int id;
	@SerializedName("checked")
	boolean checked;
	@SerializedName("rid")	// R id
	int rid;	// id of R class
	@SerializedName("red")
	boolean red;	// if value is red
	@SerializedName("data")
	byte data;
	@SerializedName("data1")
	short data1;
	
	/**
	 * Lets Gson build items; numbers start at zero, flags false and strings null until filled.
	 */
	public HIMSMenuItem() {
	}
	
	public HIMSMenuItem(String menu, String type, int id) {
		this.menu = menu;
		this.type = type;
		this.id = id;
	}

	public HIMSMenuItem(String menu, String type, int id, int rid) {
		this.menu = menu;
		this.type = type;
		this.id = id;
		this.rid = rid;
	}

	/**
	 * Fields that no constructor takes, red, data and data1, keep their Java defaults until their
	 * setters run.
	 */
	public HIMSMenuItem(String menu, String type, int id, int rid, boolean checked) {
		this.menu = menu;
		this.type = type;
		this.id = id;
		this.rid = rid;
		this.checked = checked;
	}

	public HIMSMenuItem(String menu, String type, String img, int id, int rid, boolean checked) {
		this.menu = menu;
		this.type = type;
		this.id = id;
		this.rid = rid;
		this.checked = checked;
	}
	
	public void setMenu(String menu) {
		this.menu = menu;
	}
	
	public String getMenu() {
		return menu;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
	public void setID(int id) {
		this.id = id;
	}
	
	public int getID() {
		return id;
	}
	
	public void setRId(int rid) {
		this.rid = rid;
	}
	
	public int getRId() {
		return rid;
	}
	
	public void setChecked(boolean check) {
		this.checked = check;
	}

	public boolean getChecked() {
		return checked;
	}
	
	public void setRed(boolean red) {
		this.red = red;
	}

	public boolean getRed() {
		return red;
	}
	
	public void setData(byte data) {
		this.data = data;
	}
	
	public byte getData() {
		return data;
	}
	
	public void setData1(short data) {
		this.data1 = data;
	}
	
	public short getData1() {
		return data1;
	}
	
}
