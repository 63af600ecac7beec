/*
 * Plain holder for one protocol entry: two data bytes plus a device input pair made of one byte
 * and one short.
 */
package com.velridor.model;

public class HIMSProtocol {

	/*
	 * HIMSProtocol param
	 */
	byte data0;
	byte data1;
	/*
	 * E-bot input. 
	 */
	byte val0;
	short val1;
	
	/**
	 * Fields left unset stay zero.
	 */
	public HIMSProtocol() {
	}
	
	public HIMSProtocol(byte data0, byte data1, byte val0, short val1) {
		this.data0 = data0;
		this.data1 = data1;
		this.val0 = val0;
		this.val1 = val1;
	}
	
	public void setData0(byte data) {
		data0 = data;
	}
	
	public byte getData0() {
		return data0;
	}
	
	public void setData1(byte data) {
		this.data1 = data;
	}
	
	public byte getData1() {
		return data1;
	}
	
	public void setVal0(byte val) {
		this.val0 = val;
	}
	
	public byte getVal0() {
		return val0;
	}
	
	public void setVal1(short val) {
		this.val1 = val;
	}
	
	public short getVal1() {
		return val1;
	}
	
	
}
