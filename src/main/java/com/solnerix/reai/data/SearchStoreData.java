/*
 * Class with only a no-argument constructor; it holds no data.
 */
package com.solnerix.reai.data;

public class SearchStoreData {

	public SearchStoreData() {
	}
}
