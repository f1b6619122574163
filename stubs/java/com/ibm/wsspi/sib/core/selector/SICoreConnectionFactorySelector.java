// Stand-in for the bus's core API: hands out the core connection factory.
package com.ibm.wsspi.sib.core.selector;

import com.ibm.wsspi.sib.core.SICoreConnectionFactory;

public class SICoreConnectionFactorySelector {
	public static SICoreConnectionFactory getSICoreConnectionFactory(FactoryType type) {
		return new SICoreConnectionFactory();
	}
}
