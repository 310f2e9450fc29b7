/*
 * Immutable gallery image of a Goods, ordered by position. The constructor appends the 250x250
 * suffix when the url's last segment lacks it, as Goods does for thumbnails, and keeps that
 * segment as picName.
 */
package com.solnerix.reai.data;

public class GoodsImageItem {
	public static final String POSTFIX = "_250x250.jpg";
	
	public final String itemimg_id;
	public final String url;
    public final String picName;
    public final int position;
    
    public GoodsImageItem(int aPosition, String aItemimgId, String aUrl) {
    	position = aPosition;
    	itemimg_id = aItemimgId;
    	
    	if (aUrl != null && aUrl.length() > 0) {
    		if (Goods.getPicNameByUrlPath(aUrl).indexOf(POSTFIX) == -1) {
    			aUrl += POSTFIX;
    		}
    	}
    	
    	url = aUrl;
    	
    	picName = Goods.getPicNameByUrlPath(url);
    }
}
