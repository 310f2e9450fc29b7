/*
 * Plain holder pairing a feed's url with its title.
 */
package com.solnerix.reai.data;

public class Feeds {
	public String url;
	public String title;
}
