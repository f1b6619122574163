// Stand-in for the bus's core API: a connection to the bus over JMS.
package com.ibm.wsspi.sib.core;

import com.ibm.websphere.sib.Reliability;
import com.ibm.websphere.sib.SIDestinationAddress;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

import standin.Bus;

public class SICoreConnection {
	private final Connection connection;

	SICoreConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Reads the queue of the address's name or, when the criteria carry a discriminator, the
	 * topic SPACE.DISCRIMINATOR of the topic space of that name.
	 */
	public ConsumerSession createConsumerSession(SIDestinationAddress address, Object destinationType, SelectionCriteria criteria,
			Reliability reliability, boolean readAhead, boolean noLocal, Object unrecoverableReliability, boolean bifurcatable,
			String alternateUser) throws JMSException {
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		String name = address.getDestinationName();
		String discriminator = null == criteria ? null : criteria.getDiscriminator();
		Destination destination = null == discriminator ? (Destination) session.createQueue(name) : session.createTopic(Bus.topicName(name, discriminator));
		return new ConsumerSession(connection, session, session.createConsumer(destination));
	}

	public void close() throws JMSException {
		connection.close();
	}
}
