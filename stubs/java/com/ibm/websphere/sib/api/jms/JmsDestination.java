// Stand-in for the bus's JMS API: a destination of a bus.
package com.ibm.websphere.sib.api.jms;

import javax.jms.Destination;

public interface JmsDestination extends Destination {
	String getDestName();

	/** Null for a queue; for a topic, the topic within its topic space. */
	String getDestDiscrim();
}
