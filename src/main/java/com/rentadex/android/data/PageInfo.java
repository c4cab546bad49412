/*
 * Holds paging state, the total page count and current page, both starting at zero.
 */
package com.rentadex.android.data;

public class PageInfo
{
	public int totalPage;
	public int curPage;
	
	public PageInfo()
	{
		totalPage = curPage = 0;
	}
}
