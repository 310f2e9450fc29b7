/*
 * Mutable model of a listed item: category id, seller nick, item id, price, title, thumbnail path
 * and name, optional property pairs and gallery images, and a loaded Bitmap. Every constructor and
 * every reset overload ends in the eight-argument reset, which normalises the thumbnail path and
 * sorts the gallery images.
 */
package com.solnerix.reai.data;

import android.graphics.Bitmap;

import org.apache.http.message.BasicNameValuePair;

public class Goods {
    /**
     * Suffix that reset appends to thumbnail paths that lack it.
     */
    public static final String POSTFIX = "_80x80.jpg";
    
    public int cid;
    public String sellerNick;
    public String iid;
    public String picName;
    public String picPath;
    public String title;
    public double price;
    public BasicNameValuePair[] propPairs = null;
    
    public GoodsImageItem[] itemImages = null;
    
    public Bitmap imgPic;

    public Goods() {
		reset();
    }
    
    public Goods(int aCid, String aIid, String aSellerNick, double aPrice, String aTitle, String aPicPath) {
    	reset(aCid, aIid, aSellerNick, aPrice, aTitle, aPicPath, null, null);
    }
    
    public Goods(int aCid, String aIid, String aSellerNick, double aPrice, String aTitle, String aPicPath, 
    		BasicNameValuePair[] aPropPairs, GoodsImageItem[] aImages) {
    	reset(aCid, aIid, aSellerNick, aPrice, aTitle, aPicPath, aPropPairs, aImages);
    }
    
    /**
     * Overwrites every field except imgPic, which keeps its current value.
     */
    public void reset(int aCid, String aIid, String aSellerNick, double aPrice, String aTitle, String aPicPath, 
    		BasicNameValuePair[] aPropPairs, GoodsImageItem[] aImages) {

    	 cid = aCid;
         iid = aIid;
         sellerNick = aSellerNick;
         price = aPrice;
         title = aTitle;
         
         // A null or empty aPicPath leaves picPath unchanged, so a new object keeps null and
         // picName also becomes null.
         if (aPicPath != null && aPicPath.length() > 0) {
 			if (Goods.getPicNameByUrlPath(aPicPath).indexOf(POSTFIX) == -1) {
 	     		 picPath = aPicPath + POSTFIX;
 	     	}
 	     	else {
 	     		 picPath = aPicPath;
 	     	}
         }

         picName = Goods.getPicNameByUrlPath(picPath);
         
         propPairs = aPropPairs;
         itemImages = aImages;
         
         // Sorts the caller's array in place; the field holds that same array object.
         Goods.sortItemImagesByPosition(itemImages);
    }
    
    /**
     * Bubble sort by ascending position, with each pass moving the smallest remaining item toward
     * the front; items with equal positions keep their order. Null and one-element arrays are left
     * alone.
     */
    private static void sortItemImagesByPosition(GoodsImageItem[] goodsImageItems) {
    	if (goodsImageItems != null && goodsImageItems.length >=2) {
    		int len = goodsImageItems.length;

    		for(byte i=0; i < len-1; i++) {
    			for(byte k=(byte)(len-1); k > i; k--) {
    		    	if(goodsImageItems[k].position < goodsImageItems[k-1].position)  {  
    		    		GoodsImageItem temp = goodsImageItems[k];
    		    		goodsImageItems[k] = goodsImageItems[k-1];
    		    		goodsImageItems[k-1] = temp;
    		        }
    			}
    		}
    	}
    }
    
    public void reset(Goods aGoods) {
		reset(aGoods.cid, aGoods.iid, aGoods.sellerNick, aGoods.price, aGoods.title, aGoods.picPath, aGoods.propPairs, aGoods.itemImages);
	}
    
    /**
     * Default state: cid -1, iid "-1", empty strings, price 0, and no properties or images.
     */
    public void reset() {
		reset(-1, "-1", "", 0, "", "", null, null);
	}
    
    /**
     * Returns the text after the last slash, or the whole string when there is no slash. Example:
     * "a/b/c.jpg" gives "c.jpg"; null or empty input gives null.
     */
    public static String getPicNameByUrlPath(String aUrlPath) {
		if (aUrlPath != null && aUrlPath.length() > 0) {
			int first = aUrlPath.lastIndexOf("/");
			int last = aUrlPath.length();
			return aUrlPath.substring(first + 1, last);
		}
		
		return null;
	}
}
