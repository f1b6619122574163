// Stand-in for the bus's API: the address of a destination, by its name.
package com.ibm.websphere.sib;

public class SIDestinationAddress {
	private final String destinationName;

	SIDestinationAddress(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getDestinationName() {
		return destinationName;
	}
}
