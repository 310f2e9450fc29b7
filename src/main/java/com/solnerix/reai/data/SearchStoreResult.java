/*
 * Holds a store search's total count and store list; a null list is replaced by an empty
 * ArrayList, so mStoreList is never null.
 */
package com.solnerix.reai.data;

import java.util.ArrayList;
import java.util.List;

public class SearchStoreResult {
	public SearchStoreResult(int _totalResults, final List<Store> _storeList) {
		mTotalResults = _totalResults;
		mStoreList = _storeList != null ? _storeList : new ArrayList<Store>();
	}
	public final int mTotalResults;
	public final List<Store> mStoreList;
}
