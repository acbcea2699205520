/*
 * Carries only the member id taken from a member_id element of an XML reply.
 */
package com.altetra.model;

import com.altetra.annotation.XmlElement;

public class FacebookAccountCheck {
	private int memberId;

	public int getMemberId() {
		return memberId;
	}

	@XmlElement(name="member_id")
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	
	
}
