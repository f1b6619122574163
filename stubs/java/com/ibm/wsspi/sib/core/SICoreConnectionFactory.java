// Stand-in for the bus's core API: a core connection is a JMS connection to the embedded broker
// named by the "busName" property.
package com.ibm.wsspi.sib.core;

import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

public class SICoreConnectionFactory {
	public SICoreConnection createConnection(String userName, String password, Map properties) throws JMSException {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://" + properties.get("busName") + "?create=false");
		Connection connection = (null == userName || null == password) ? factory.createConnection() : factory.createConnection(userName, password);
		return new SICoreConnection(connection);
	}
}
