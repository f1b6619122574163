/*
 * Mediates MediationsTest's TEST queue. Each method bears the name of the test that sends to it,
 * and handle picks the method from the "testName" test property. In these tests, returning true
 * lets the message reach the queue, false drops it, and a throw makes the test's sendText return
 * null. The real entries added here are judged against the expected entries that the same test
 * adds.
 */
package sib.test.mediations;

import com.ibm.websphere.sib.mediation.handler.MessageContextException;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.TextMessage;
import javax.xml.rpc.handler.MessageContext;

import sib.test.mediations.runner.BaseRunner;
import sib.test.mediations.runner.Customer;

/**
 * The mediation of MediationsTest's queue: one method for each test that sends to it.
 */
public class MediationsRunner extends BaseRunner {

	public boolean testRunnerMethodOfTheTestRuns(MessageContext context) {
		addRealEntry("ran testRunnerMethodOfTheTestRuns");
		return true;
	}

	/**
	 * "b" comes before "a", the reverse of the order the test lists them inside its orderless
	 * section. They still follow "first", which stands outside that section.
	 */
	public boolean testOrderlessSectionTakesAnyOrder(MessageContext context) {
		addRealEntry("first");
		addRealEntry("b");
		addRealEntry("a");
		return false;
	}

	public boolean testSendTextAndReceiveMessage(MessageContext context) {
		return true;
	}

	public boolean testRunnerReturningFalseDropsTheMessage(MessageContext context) {
		return false;
	}

	/**
	 * The test expects this throw to make sendText return null, with nothing on the queue.
	 */
	public boolean testRunnerThrowingFailsTheSend(MessageContext context) throws MessageContextException {
		throw new MessageContextException("refused");
	}

	public boolean testSendTextsInOneTransaction(MessageContext context) {
		return true;
	}

	public boolean testClearDestinationDrainsTheQueue(MessageContext context) {
		return true;
	}

	public boolean testReceiveSIBusMessageFromQueue(MessageContext context) {
		return true;
	}

	public boolean testVerboseLoggingFalseSilencesComments(MessageContext context) {
		addRealEntry("runner ran quietly");
		return false;
	}

	public boolean testLogServerOfThisMachineByHostName(MessageContext context) {
		addRealEntry("remote log");
		return false;
	}

	/**
	 * TEST.PLAIN has no mediation, so the runner gets its own "ping" back. Returning false then
	 * drops the test's own message.
	 */
	public boolean testRunnerSendsAndReceives(MessageContext context) throws JMSException {
		sendText(MediationsTest.CF, MediationsTest.PLAIN, "ping", null, null);
		TextMessage message = (TextMessage) receiveMessage(MediationsTest.CF, MediationsTest.PLAIN, null, null);
		addRealEntry("runner got " + message.getText());
		return false;
	}

	/**
	 * The test puts "customer" twice, and the later value wins, so this adds "customer Bob".
	 */
	public boolean testTestPropertyRebindsAndReachesTheRunner(MessageContext context) {
		addRealEntry("customer " + ((Customer) getTestProperty("customer")).getName());
		return false;
	}

	/**
	 * These three are reached only when testHandleRethrowsTheRunnerMethodsException sets
	 * "testName" to their names. The test expects the checked IOException to come out wrapped in a
	 * RuntimeException and the other two to pass through as they are.
	 */
	public boolean throwMessageContextException(MessageContext context) throws MessageContextException {
		throw new MessageContextException("thrown");
	}

	public boolean throwIllegalState(MessageContext context) {
		throw new IllegalStateException("thrown");
	}

	public boolean throwChecked(MessageContext context) throws IOException {
		throw new IOException("thrown");
	}
}
