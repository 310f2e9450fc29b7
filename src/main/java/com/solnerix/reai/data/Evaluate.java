/*
 * Evaluation record that extends BaseOther_Users with a review text and a float star score, both
 * set and read without checks.
 */
package com.solnerix.reai.data;

public class Evaluate extends BaseOther_Users{
	
	private String evaluateContent;
	private float evaluateStar;
	public String getEvaluateContent() {
		return evaluateContent;
	}
	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}
	public float getEvaluateStar() {
		return evaluateStar;
	}
	public void setEvaluateStar(float evaluateStar) {
		this.evaluateStar = evaluateStar;
	}

	
}
