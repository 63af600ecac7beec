/*
 * Paging state for a list. init, also run by the constructor, resets it to page 1 of 1 with 50
 * shown and no items.
 */
package com.velridor.model;

public class PageInfo {
	
	public int curPage;
	public int lastPage;
	public int firstItemCount;
	public int midItemCount;
	public int displayCount;

	public int listSize;
	
	public PageInfo() {
		init();
	}
	
	public void init() {
		this.curPage = 1;
		this.lastPage = 1;
		this.firstItemCount = 0;
		this.midItemCount = 0;
		this.displayCount = 50;
		this.listSize = 0;
	}

}
