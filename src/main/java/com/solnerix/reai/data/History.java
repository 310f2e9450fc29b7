package com.solnerix.reai.data;

/**
 * One search keyword of the history table; time is epoch milliseconds.
 */
public class History {
	private int id;
	private String name;
	private int frequence;
	private long time;

	public History(int id, String name, int frequence, long time) {
		this.id = id;
		this.name = name;
		this.frequence = frequence;
		this.time = time;
	}

	public History(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}
}
