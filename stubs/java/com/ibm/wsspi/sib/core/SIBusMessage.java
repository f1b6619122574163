// Stand-in for the bus's core API: a message of the bus, over a JMS message.
package com.ibm.wsspi.sib.core;

import javax.jms.JMSException;
import javax.jms.Message;

public class SIBusMessage {
	private final Message message;

	SIBusMessage(Message message) {
		this.message = message;
	}

	public String getSystemMessageId() throws JMSException {
		return message.getJMSMessageID();
	}
}
