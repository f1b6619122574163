// Stand-in for the bus's core API: makes selection criteria.
package com.ibm.wsspi.sib.core;

public class SelectionCriteriaFactory {
	private static final SelectionCriteriaFactory INSTANCE = new SelectionCriteriaFactory();

	public static SelectionCriteriaFactory getInstance() {
		return INSTANCE;
	}

	public SelectionCriteria createSelectionCriteria() {
		return new SelectionCriteria();
	}
}
