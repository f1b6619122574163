// Stand-in for the bus's core API: a core connection is a JMS connection to the stand-in bus
// named by the "busName" property.
package com.ibm.wsspi.sib.core;

import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;

import standin.Bus;

public class SICoreConnectionFactory {
	public SICoreConnection createConnection(String userName, String password, Map properties) throws JMSException {
		Bus.BusConnectionFactory factory = new Bus.BusConnectionFactory((String) properties.get("busName"));
		Connection connection = (null == userName || null == password) ? factory.createConnection() : factory.createConnection(userName, password);
		return new SICoreConnection(connection);
	}
}
