/*
 * Splits a menu list into ListView pages with navigation items. The first page shows displayCount
 * - 1 entries plus a next item. Middle pages show displayCount - 2 entries between previous and
 * next items. The last page shows a previous item and the remaining entries. getPageInfo must run
 * first to fill the PageInfo sizes, and after each call curPage is one past the page just built.
 */
package com.velridor.common;

import android.widget.ListView;

import com.velridor.model.HIMSMenuItem;
import com.velridor.model.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class ListViewPage {
	
	/** first page of list */
	public final static int FIRST_PAGE = 1;
	
	/** Init the page info */
	public static void getPageInfo( 
				ListView list, 
				List<HIMSMenuItem> menuList,
				PageInfo page) {
		// Example with displayCount 5 and 12 items: the plain count gives 3 pages, so the first
		// and last pages count as 2. reSize is 12 - 2*4 = 4, and 4/3 rounded up adds 2, giving
		// lastPage 4 with 4, 3, 3 and 2 items. midItemCount is a divisor, so displayCount must
		// exceed 2 once more than two pages are needed.
		int nSize=0, reSize=0;
		if(menuList != null) {
			nSize = menuList.size();
			page.listSize = nSize;
			if((page.listSize % page.displayCount ) > 0){
				nSize = 1;
			} else {
				nSize = 0;
			}
			page.lastPage = (page.listSize / page.displayCount) + nSize;
			page.midItemCount = page.displayCount - 2;
			page.firstItemCount = page.displayCount - 1;
			if(page.lastPage > 1) {
				page.lastPage = 2;
				reSize = page.listSize - (page.firstItemCount * 2);
				if(reSize > 0) {
					if((reSize % page.midItemCount) != 0) {
						nSize = 1;
					} else {
						nSize = 0;
					}
					page.lastPage +=  (reSize / page.midItemCount) +  nSize;
				}
			}
		}
	}
	
		
	/** get next page list */
	public static List<HIMSMenuItem> getListPageNext(List<HIMSMenuItem> listItem,PageInfo page) { 		
		/* Add '이전' and '다음' button to list */
		if(page.listSize > page.displayCount) { 			
			List<HIMSMenuItem> menuList = null;
			HIMSMenuItem menu;
			if(page.curPage == ListViewPage.FIRST_PAGE) {
				menuList = new ArrayList<HIMSMenuItem>(listItem.subList(0, page.firstItemCount));
				menu = new HIMSMenuItem(
						"다음",
						"none",
						222);
				menuList.add(menu);
			} else if(page.curPage == page.lastPage) {
				menuList = new ArrayList<HIMSMenuItem>();
				int nSize = page.firstItemCount + (page.curPage - 2) * page.midItemCount;
				for(int i = nSize; i < listItem.size(); i++){
					menuList.add(listItem.get(i));
				}
				menu = new HIMSMenuItem(
						"이전",
						"none",
						111);
				menuList.add(0, menu);

			} else { 
				// listItem must be the full list. With the numbers above and curPage 3, this takes
				// items 4 + 1*3 = 7 through 9, and curPage becomes 4.
				int nSize = page.firstItemCount +
							(page.curPage - 2) * page.midItemCount;
				menuList = new ArrayList<HIMSMenuItem>();
				for(int i = nSize; i < (nSize + page.midItemCount) ; i++){
					menuList.add(listItem.get(i));
				}
				menu = new HIMSMenuItem(
					"이전",
						"none",
						111);
				menuList.add(0, menu);
				menu = new HIMSMenuItem(
						"다음",
							"none",
							222);
				menuList.add(menu);
			}
			page.curPage++;
			listItem = menuList;
		} 
		// A list no longer than displayCount comes back unchanged, and curPage is untouched.
		return listItem;
	}
	
	/** get prev page list */
	public static List<HIMSMenuItem> getListPagePrev(List<HIMSMenuItem> listItem, PageInfo page) { 
		/* Add '이전' and '다음' button to list */
		if(page.listSize > page.displayCount) { 
			List<HIMSMenuItem> menuList = null; 
			HIMSMenuItem menu;
			int nSize;
			// curPage is one past the page shown, so curPage - 2 is the page to build.
			if(page.curPage - 2 == ListViewPage.FIRST_PAGE) {
				menuList = new ArrayList<HIMSMenuItem>(listItem.subList(0, page.firstItemCount));
				menu = new HIMSMenuItem(
							"다음",
							"none",
							222);
				menuList.add(menu);
			} else {
				/* 처음 페이지를 제외한 나머지 page 에 대해서 검색 (다음,이전) */ 
				nSize = page.firstItemCount + (page.curPage - 3) * page.midItemCount;
				menuList = new ArrayList<HIMSMenuItem>();
				// Showing page 3 means curPage is 4, so nSize is 4 + 1*3 = 7 and items 4 through 6
				// form page 2.
				for(int i = nSize - page.midItemCount; i < nSize ; i++){
					menuList.add(listItem.get(i));
				}
				menu = new HIMSMenuItem(
					"이전",
						"none",
						111);
				menuList.add(0, menu);
				menu = new HIMSMenuItem(
						"다음",
							"none",
							222);
				menuList.add(menu);
			} 
			page.curPage--;
			listItem = menuList;
		} 
		return listItem;
	}
	
}
