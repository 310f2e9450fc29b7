package com.solnerix.reai.data;

/**
 * The logged-in user's profile: QQ number and how many ups and evaluations they made.
 */
public class MyZone {
	private String myqq;
	private int support;
	private int evaluate;

	public String getMyqq() {
		return myqq;
	}

	public void setMyqq(String myqq) {
		this.myqq = myqq;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}
}
