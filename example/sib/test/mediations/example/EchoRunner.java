package sib.test.mediations.example;

import javax.xml.rpc.handler.MessageContext;

import sib.test.mediations.runner.BaseRunner;

/**
 * The mediation of the echo queue: one method for each test of the EchoDriver.
 */
public class EchoRunner extends BaseRunner {

	public boolean testEcho(MessageContext context) {
		addRealEntry("EchoRunner : hello");
		return true;
	}

	public boolean testDiscard(MessageContext context) {
		return false;
	}
}
