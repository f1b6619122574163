// Stand-in for the bus's API: makes destination addresses.
package com.ibm.websphere.sib;

public class SIDestinationAddressFactory {
	private static final SIDestinationAddressFactory INSTANCE = new SIDestinationAddressFactory();

	public static SIDestinationAddressFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * This stub ignores localOnly and keeps only the name.
	 */
	public SIDestinationAddress createSIDestinationAddress(String destinationName, boolean localOnly) {
		return new SIDestinationAddress(destinationName);
	}
}
