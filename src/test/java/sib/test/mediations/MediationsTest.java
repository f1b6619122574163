package sib.test.mediations;

import com.ibm.websphere.sib.mediation.handler.MessageContextException;
import com.ibm.wsspi.sib.core.SIBusMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;

import javax.jms.Message;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import jstest.harness.JsTestSuite;
import org.apache.activemq.command.ActiveMQQueue;
import junit.extensions.TestSetup;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import sib.test.mediations.runner.Customer;
import standin.Bus;

/**
 * The driver's tests against a bus whose queue TEST is mediated by a MediationsRunner.
 */
public class MediationsTest extends BaseDriver {
	/**
	 * These are names in the default InitialContext, as the foreign-queue test shows by binding
	 * its own destination there under another name.
	 */
	static final String CF = "testConnectionFactory";
	static final String QUEUE = "testQueue";
	static final String PLAIN = "testPlainQueue";
	static final String NEWS = "testNewsTopic";
	static final String SPORTS = "testSportsTopic";
	/**
	 * Holds the real System.out between captureConsole and releaseConsole. The calls must pair,
	 * since a second capture would overwrite it.
	 */
	private static PrintStream console;

	public MediationsTest(String name) {
		super(name);
	}

	public static Test suite() {
		// TestSetup starts the bus once before the first test and stops it after the last.
		return new TestSetup(new JsTestSuite(MediationsTest.class)) {
			private final Bus bus = new Bus("testBus");

			protected void setUp() throws Exception {
				bus.start();
				bus.bindConnectionFactory(CF);
				bus.bindQueue(QUEUE, "TEST");
				bus.bindQueue(PLAIN, "TEST.PLAIN");
				bus.bindTopic(NEWS, "SPACE", "news");
				bus.bindTopic(SPORTS, "SPACE", "sports");
				// Only TEST gets a runner. The plain queue and the topics pass messages
				// unmediated.
				bus.mediate("TEST", new MediationsRunner());
			}

			protected void tearDown() throws Exception {
				bus.stop();
			}
		};
	}

	protected void setUp() throws Exception {
		// The timeout is set before super.setUp. testClearDestinationDrainsTheQueue expects it to
		// still read 300 afterwards.
		setReceiveTimeout(300);
		super.setUp();
		clearDestination(CF, QUEUE);
	}

	/**
	 * Runs super.setUp a second time with the property set, then restores the earlier value, or
	 * clears the property when there was none, so it can't reach later tests. For example,
	 * "receiveMessageTimeout" = "123" gives a receive timeout of 123.
	 */
	private void setUpWith(String property, String value) throws Exception {
		String old = System.setProperty(property, value);
		try {
			super.setUp();
		} finally {
			if (null == old)
				System.clearProperty(property);
			else
				System.setProperty(property, old);
		}
	}

	private static ByteArrayOutputStream captureConsole() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		console = System.out;
		System.setOut(new PrintStream(out, true));
		return out;
	}

	private static String releaseConsole(ByteArrayOutputStream out) {
		System.setOut(console);
		return out.toString();
	}

	public void testRunnerMethodOfTheTestRuns() throws Exception {
		// The test expects the driver to publish the test name, the log id and the log server host
		// under this context, for the runner's side to read.
		Context published = (Context) new InitialContext().lookup("sib.test.mediations");
		assertEquals("testRunnerMethodOfTheTestRuns", published.lookup("testName"));
		assertEquals(getM3Log().getLogID(), published.lookup("logID"));
		assertEquals("localhost", published.lookup("logM3server"));
		addExpectedEntry("ran testRunnerMethodOfTheTestRuns");
		sendText(CF, QUEUE, "run");
		assertTrue(getReport().hasPassed());
	}

	public void testUnmatchedExpectedEntryFailsTearDown() throws Exception {
		addExpectedEntry("never");
		try {
			// tearDown is called directly, and the test expects it to throw AssertionFailedError
			// for the unmatched "never".
			tearDown();
		} catch (AssertionFailedError expected) {
			return;
		}
		fail("tearDown passed an expected entry that no real entry matched");
	}

	public void testOrderlessSectionTakesAnyOrder() {
		addExpectedEntry("first");
		startOrderlessSection();
		addExpectedEntry("a");
		addExpectedEntry("b");
		stopOrderlessSection();
		sendText(CF, QUEUE, "orderless");
	}

	public void testSendTextAndReceiveMessage() throws Exception {
		String id = sendText(CF, QUEUE, "hello");
		Message message = receiveMessage(CF, QUEUE);
		assertEquals(id, message.getJMSMessageID());
		assertEquals("hello", ((TextMessage) message).getText());
	}

	public void testRunnerReturningFalseDropsTheMessage() {
		assertNotNull(sendText(CF, QUEUE, "dropped"));
		assertNull(receiveMessage(CF, QUEUE));
	}

	public void testRunnerThrowingFailsTheSend() {
		assertNull(sendText(CF, QUEUE, "refused"));
		assertNull(receiveMessage(CF, QUEUE));
	}

	public void testWithoutRunnerMethodNothingIsDelivered() {
		// No runner method carries this test's name. The send still returns an id, but nothing is
		// delivered.
		assertNotNull(sendText(CF, QUEUE, "unhandled"));
		assertNull(receiveMessage(CF, QUEUE));
	}

	public void testSendTextsInOneTransaction() throws Exception {
		String[] ids = sendTexts(CF, QUEUE, new String[] { "one", "two" });
		assertEquals(2, ids.length);
		assertEquals(ids[0], receiveMessage(CF, QUEUE).getJMSMessageID());
		assertEquals(ids[1], receiveMessage(CF, QUEUE).getJMSMessageID());
	}

	public void testClearDestinationDrainsTheQueue() {
		sendTexts(CF, QUEUE, new String[] { "one", "two" });
		clearDestination(CF, QUEUE);
		assertEquals(300, getReceiveTimeout());
		assertNull(receiveMessage(CF, QUEUE));
	}

	public void testReceiveSIBusMessageFromQueue() throws Exception {
		String id = sendText(CF, QUEUE, "core");
		assertEquals(id, receiveSIBusMessage(CF, QUEUE, null, null).getSystemMessageId());
	}

	public void testReceiveSIBusMessageNeedsABusDestination() throws Exception {
		// An ActiveMQQueue is no bus destination. The test expects receiveSIBusMessage to fail
		// with "dName is null" instead of reading it.
		new InitialContext().rebind("testForeignQueue", new ActiveMQQueue("TEST"));
		try {
			receiveSIBusMessage(CF, "testForeignQueue", null, null);
		} catch (AssertionFailedError expected) {
			assertEquals("dName is null", expected.getMessage());
			return;
		}
		fail("a destination of no bus was read");
	}

	public void testReceiveSIBusMessageSelectsTheTopic() throws Exception {
		final String[] ids = new String[2];
		Thread sender = new Thread() {
			public void run() {
				try {
					// The delay gives the main thread time to subscribe to NEWS before anything is
					// published. The 5000 ms timeout covers it. "goal" goes to SPORTS first and
					// must not be what the NEWS consumer receives.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
				ids[0] = sendText(CF, SPORTS, "goal");
				ids[1] = sendText(CF, NEWS, "headline");
			}
		};
		setReceiveTimeout(5000);
		sender.start();
		SIBusMessage message = receiveSIBusMessage(CF, NEWS, null, null);
		// The join also makes the ids written by the sender visible to the checks below.
		sender.join();
		assertNotNull(ids[0]);
		assertEquals(ids[1], message.getSystemMessageId());
	}

	public void testReceiveMessageTimeoutSetting() throws Exception {
		setUpWith("receiveMessageTimeout", "123");
		assertEquals(123, getReceiveTimeout());
	}

	public void testVerboseLoggingFalseSilencesComments() throws Exception {
		setUpWith("verboseLogging", "false");
		setUseM3(false);
		ByteArrayOutputStream out = captureConsole();
		try {
			sendText(CF, QUEUE, "quiet");
		} finally {
			String text = releaseConsole(out);
			putTestProperty("verboseLogging", Boolean.TRUE);
			assertTrue(text, text.contains("runner ran quietly"));
			assertFalse(text, text.contains("BaseDriver : Sending"));
			assertFalse(text, text.contains("BaseRunner : testToRun"));
		}
	}

	public void testLogServerOfThisMachineByHostName() throws Exception {
		setUpWith("logM3server", InetAddress.getLocalHost().getHostName());
		addExpectedEntry("remote log");
		ByteArrayOutputStream out = captureConsole();
		try {
			sendText(CF, QUEUE, "remote");
		} finally {
			String text = releaseConsole(out);
			assertTrue(text, text.contains("Using remote m3 server"));
			assertFalse(text, text.contains("Return default log"));
		}
	}

	public void testRunnerSendsAndReceives() {
		addExpectedEntry("runner got ping");
		sendText(CF, QUEUE, "x");
	}

	public void testTestPropertyRebindsAndReachesTheRunner() {
		putTestProperty("customer", new Customer("Ann"));
		putTestProperty("customer", new Customer("Bob"));
		addExpectedEntry("customer Bob");
		sendText(CF, QUEUE, "x");
	}

	public void testWithoutM3TearDownDoesNotJudge() throws Exception {
		// With useM3 false, the test expects tearDown not to judge the log, so the unmatched
		// "never" can't fail it. The expected entry is printed to the console instead.
		setUpWith("sib.test.mediations.useM3", "false");
		getM3Log().addExpectedEntry("never");
		ByteArrayOutputStream out = captureConsole();
		try {
			addExpectedEntry("on the console");
			tearDown();
		} finally {
			assertTrue(releaseConsole(out).contains("ExpectedEntry on the console"));
		}
	}

	public void testHandleRethrowsTheRunnerMethodsException() throws Exception {
		MediationsRunner runner = new MediationsRunner();
		putTestProperty("testName", "throwMessageContextException");
		try {
			// Each new MediationContext goes straight to handle, with no bus. The "testName"
			// property alone picks which runner method runs.
			runner.handle(new Bus.MediationContext());
			fail("no MessageContextException");
		} catch (MessageContextException expected) {
		}
		putTestProperty("testName", "throwIllegalState");
		try {
			runner.handle(new Bus.MediationContext());
			fail("no IllegalStateException");
		} catch (IllegalStateException expected) {
		}
		putTestProperty("testName", "throwChecked");
		try {
			runner.handle(new Bus.MediationContext());
			fail("no RuntimeException");
		} catch (RuntimeException expected) {
			assertTrue(expected.getCause() instanceof IOException);
		}
	}
}
