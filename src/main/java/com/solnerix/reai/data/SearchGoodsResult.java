/*
 * Holds one goods search response in final fields: the total count, the searched barcode and
 * keyword, and the returned Goods array as given.
 */
package com.solnerix.reai.data;

public class SearchGoodsResult {
	public final String barcode;
	public final String keyword;
	public final int totalResults;
	public final Goods[] goodsList;

	public SearchGoodsResult(int _totalResults, final String _barcode, final String _keyword, Goods[] _goodsList) {
		this.totalResults = _totalResults;
		this.barcode = _barcode;
		this.keyword = _keyword;
		this.goodsList = _goodsList;
	}
}
