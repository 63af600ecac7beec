/*
 * Collects menu items in insertion order and can also hold a map from one item to another.
 */
package com.velridor.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HIMSMenuList {

	HIMSMenuItem menu;
	Map<HIMSMenuItem, HIMSMenuItem> next;
	List<HIMSMenuItem> list = new ArrayList<HIMSMenuItem>();
	
	public HIMSMenuList() {
	}
	
	/**
	 * Keeps the given list itself, so later addMenu calls add to the caller's list.
	 */
	public void setMenuList(List<HIMSMenuItem> menu) {
		this.list = menu;
	}

	public List<HIMSMenuItem> getMenuList() {
		return list;
	}
	
	public void addMenu(HIMSMenuItem menu) {
		this.list.add(menu);
	}
	
	public void setNextMenu(Map<HIMSMenuItem, HIMSMenuItem> map) {
		this.next = map;
	}
}
