package com.quavovo.hsing.utils;

public class PagingUtils {

	// pages hold 10 items each; an empty list still counts as one page
	public static int pageCount(int itemCnt) {
		if (itemCnt == 0) {
			return 1;
		} else {
			int pageCount = itemCnt / 10;
			// 25 items give 3 pages (2 full plus 5 left over); 20 items give exactly 2.
			return (itemCnt - pageCount * 10 == 0) ? pageCount
					: pageCount + 1;
		}
	}
}
