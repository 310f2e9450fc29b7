/*
 * Mutable bean holding two image urls, smlurl and bigurl, each with its own getter and setter.
 */
package com.solnerix.reai.data;

public class ImageUrl 
{
	private String smlurl;
	private String bigurl;
	
	public String getSmlurl() {
		return smlurl;
	}
	public void setSmlurl(String smlurl) {
		this.smlurl = smlurl;
	}
	public String getBigurl() {
		return bigurl;
	}
	public void setBigurl(String bigurl) {
		this.bigurl = bigurl;
	}
}
