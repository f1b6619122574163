// Stand-in for the bus's core API: what a consumer selects, here a topic's discriminator.
package com.ibm.wsspi.sib.core;

public class SelectionCriteria {
	private String discriminator;

	SelectionCriteria() {
	}

	public String getDiscriminator() {
		return discriminator;
	}

	public void setDiscriminator(String discriminator) {
		this.discriminator = discriminator;
	}
}
