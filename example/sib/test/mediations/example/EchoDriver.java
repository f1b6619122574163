/*
 * Drives the echo queue that Echo binds. Each test lists the log entries it expects, ends that
 * list, sends a text through Echo's connection factory and queue, and then checks what arrives.
 */
package sib.test.mediations.example;

import javax.jms.Message;
import javax.jms.TextMessage;

import jstest.harness.JsTestSuite;
import junit.framework.Test;
import sib.test.mediations.BaseDriver;

/**
 * Sends a text to the mediated queue and checks what the EchoRunner let through.
 */
public class EchoDriver extends BaseDriver {

	public EchoDriver(String name) {
		super(name);
	}

	public static Test suite() {
		return new JsTestSuite(EchoDriver.class);
	}

	protected void setUp() throws Exception {
		setReceiveTimeout(1000);
		super.setUp();
	}

	public void testEcho() throws Exception {
		// This matches the real entry that EchoRunner.testEcho adds before it passes the message
		// on.
		addExpectedEntry("EchoRunner : hello");
		endOfExpectedEntries();
		String id = sendText(Echo.CONNECTION_FACTORY, Echo.QUEUE, "hello");
		Message message = receiveMessage(Echo.CONNECTION_FACTORY, Echo.QUEUE);
		assertNotNull("no message received", message);
		assertEquals(id, message.getJMSMessageID());
		assertEquals("hello", ((TextMessage) message).getText());
	}

	/**
	 * EchoRunner.testDiscard returns false, so the send still yields an id but nothing reaches the
	 * queue.
	 */
	public void testDiscard() {
		endOfExpectedEntries();
		assertNotNull(sendText(Echo.CONNECTION_FACTORY, Echo.QUEUE, "dropped"));
		assertNull(receiveMessage(Echo.CONNECTION_FACTORY, Echo.QUEUE));
	}
}
