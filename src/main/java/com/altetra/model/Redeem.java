/*
 * Redeem answer read from the result and code tags. A missing or empty result tag is skipped and
 * leaves result at 0, which reads as a new code.
 */
package com.altetra.model;

import com.altetra.annotation.XmlElement;

/**
 * Answer of a redeem: result 0 is a new code, 1 already redeemed, 2 sold out.
 */
public class Redeem {
	private int result;
	private String code;

	public int getResult() {
		return result;
	}

	@XmlElement(name = "result")
	public void setResult(int result) {
		this.result = result;
	}

	public String getCode() {
		return code;
	}

	@XmlElement(name = "code")
	public void setCode(String code) {
		this.code = code;
	}
}
