/*
 * Plain mutable holder with no logic: each getter returns what its setter last stored, and fields
 * never set read as 0 or null.
 */
package com.solnerix.reai.data;

/**
 * A reply (result message, total count, payload) or a view's own paging state.
 */
public class ServerPageData {
	/**
	 * Paging fields start at 0, and nothing here checks them against each other, such as pageindex
	 * against pagecount.
	 */
	private int pageindex;
	private int count;
	private int totalcount;
	private int pagecount;
	/**
	 * Untyped payload, so a reader must cast it to the type the writer put in.
	 */
	private Object msg;
	private ServerMsg message;

	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public Object getMsg() {
		return msg;
	}

	public void setMsg(Object msg) {
		this.msg = msg;
	}

	public ServerMsg getMessage() {
		return message;
	}

	public void setMessage(ServerMsg message) {
		this.message = message;
	}
}
