/*
 * Pairs a string key with one of three value shapes: two bytes, a short or a string. Each
 * constructor fills only its own shape and leaves the rest zero or null.
 */
package com.velridor.model;

public class HimsData {

	String key;
	byte val0;
	byte val1;
	short shVal;
	String strVal;
	
	public HimsData(String key, byte val0, byte val1) {
		this.key = key;
		this.val0 = val0;
		this.val1 = val1;
	}
	
	/**
	 * The int is narrowed to a short, keeping its low 16 bits: 70000 is stored as 4464.
	 */
	public HimsData(String key, int val) {
		this.key = key;
		this.shVal = (short) val;
	}
	
	public HimsData(String key, String val) {
		this.key = key;
		this.strVal = val;
	}
	
	public void setVal0(byte data) {
		this.val0 = data;
	}
	
	public byte getVal0() {
		return val0;
	}
	
	public void setVal1(byte data) {
		this.val1 = data;
	}
	
	public byte getVal1() {
		return val1;
	}

	public void setShortVal(int data) {
		this.shVal = (short) data;
	}
	
	public short getShortVal() {
		return shVal;
	}
	
	public void setStringVal(String data) {
		this.strVal = data;
	}
	
	public String getStringVal() {
		return strVal;
	}
	
}
