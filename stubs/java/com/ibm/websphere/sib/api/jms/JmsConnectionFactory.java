// Stand-in for the bus's JMS API: a connection factory of a bus.
package com.ibm.websphere.sib.api.jms;

import javax.jms.ConnectionFactory;

public interface JmsConnectionFactory extends ConnectionFactory {
	String getBusName();
}
