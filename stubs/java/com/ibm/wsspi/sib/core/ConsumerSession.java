// Stand-in for the bus's core API: a consumer at one destination of the bus.
package com.ibm.wsspi.sib.core;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

public class ConsumerSession {
	private final Connection connection;
	private final Session session;
	private final MessageConsumer consumer;

	ConsumerSession(Connection connection, Session session, MessageConsumer consumer) {
		this.connection = connection;
		this.session = session;
		this.consumer = consumer;
	}

	public void start(boolean deliverImmediately) throws JMSException {
		connection.start();
	}

	/** Waits up to the timeout in milliseconds; null when nothing came. */
	public SIBusMessage receiveWithWait(Object transaction, long timeout) throws JMSException {
		Message message = consumer.receive(timeout);
		return null == message ? null : new SIBusMessage(message);
	}

	public void close() throws JMSException {
		consumer.close();
		session.close();
	}
}
