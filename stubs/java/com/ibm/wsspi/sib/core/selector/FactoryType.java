// Stand-in for the bus's core API: the kind of core connection factory.
package com.ibm.wsspi.sib.core.selector;

public enum FactoryType {
	TRM_CONNECTION
}
