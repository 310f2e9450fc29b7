/*
 * Records one past search; its keyword, barcode and date are fixed at construction, while its
 * searchTimes count stays mutable.
 */
package com.solnerix.reai.data;

public class SearchHistory {
	public SearchHistory(final String _barcode, final String _keywork, final String _date, int _searchTimes) {
		this.keywork = _keywork;
		this.date = _date;
		this.searchTimes = _searchTimes;
		this.barcode = _barcode;
	}

	public final String keywork; // 搜索的关键字
	public final String barcode; // 搜索的条码
	public int searchTimes; // 次数
	public final String date;
}
