/*
 * Base JUnit test case that gives subclasses logging helpers, JNDI test properties and JMS and SIB
 * messaging helpers. Log calls go to an M3 log when useM3 is true and to System.out otherwise, and
 * comments can be switched off through outputComments. setUp reads run properties into useM3,
 * receiveTimeout and outputComments, then binds testName, logID and logM3server into a JNDI
 * subcontext through putTestProperty. tearDown prints the report, asserts it passed when useM3 is
 * set, and destroys the log. Each send or receive helper opens and closes its own connection and
 * session per call, and the receive helpers share receiveTimeout.
 */
package sib.test.mediations;

import com.ibm.etools.service.locator.ServiceLocatorManager;
import com.ibm.websphere.sib.Reliability;
import com.ibm.websphere.sib.SIDestinationAddress;
import com.ibm.websphere.sib.SIDestinationAddressFactory;
import com.ibm.websphere.sib.api.jms.JmsConnectionFactory;
import com.ibm.websphere.sib.api.jms.JmsDestination;
import com.ibm.wsspi.sib.core.ConsumerSession;
import com.ibm.wsspi.sib.core.SIBusMessage;
import com.ibm.wsspi.sib.core.SICoreConnection;
import com.ibm.wsspi.sib.core.SICoreConnectionFactory;
import com.ibm.wsspi.sib.core.SelectionCriteria;
import com.ibm.wsspi.sib.core.SelectionCriteriaFactory;
import com.ibm.wsspi.sib.core.selector.FactoryType;
import com.ibm.wsspi.sib.core.selector.SICoreConnectionFactorySelector;

import java.util.Date;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import jstest.harness.JsTestCaseM3;
import jstest.harness.JsTestSuite;

import junit.framework.AssertionFailedError;
import junit.framework.Test;

import m3.logging.Log;
import m3.logging.LogFinder;
import m3.logging.Report;

/**
 * 
 *         Base class for JsUnit test classes.
 */
public class BaseDriver extends JsTestCaseM3 {
	/**
	 * Cached log resolved lazily by getM3Log; resetM3Log and clearM3Log set it back to null so the
	 * next call resolves it again.
	 */
	private Log m3log;
	/**
	 * When false, entries are printed to System.out instead, and the section methods do nothing;
	 * setUp overwrites this from the sib.test.mediations.useM3 property, using the current value
	 * as the default.
	 */
	private boolean useM3 = true;
	/**
	 * In milliseconds, read by both receive helpers; clearDestination lowers it to 10 while
	 * draining and then restores it.
	 */
	private int receiveTimeout = 300000; // default is 5 minutes
	/**
	 * JNDI subcontext cached by getContext so the lookup or creation happens once per instance.
	 */
	private Context testCtx;
	/**
	 * Gates addComment only; expected and real entries are still written when this is false.
	 */
	private boolean outputComments = true;

	/**
	 * Drops the cached reference without calling destroy, unlike clearM3Log.
	 */
	public void resetM3Log() {
		m3log = null;
	}

	/**
	 * Ignores useM3, so it always resolves and uses the M3 log.
	 */
	public Report getReport() {
		return getM3Log().getReport();
	}

	/**
	 * There is no System.out fallback for sections, so with useM3 false this has no effect.
	 */
	public void startOrderlessSection() {
		if (useM3)
			getM3Log().startOrderlessSection();
	}

	public void stopOrderlessSection() {
		if (useM3)
			getM3Log().stopOrderlessSection();
	}

	public void startOrderedSection() {
		if (useM3)
			getM3Log().startOrderedSection();
	}

	public void stopOrderedSection() {
		if (useM3)
			getM3Log().stopOrderedSection();
	}

	/**
	 * The else belongs to the inner if, so with outputComments false nothing is logged or printed
	 * at all.
	 */
	public void addComment(String s) {
		if (outputComments)
			if (useM3)
				getM3Log().addComment(s);
			else
				System.out.println("Comment" + s);
	}

	public void addExpectedEntry(String s) {
		if (useM3)
			getM3Log().addExpectedEntry(s);
		else
			System.out.println("ExpectedEntry " + s);
	}

	/**
	 * Not gated by outputComments; putTestProperty also records its binding failures through this
	 * method.
	 */
	public void addRealEntry(String s) {
		if (useM3)
			getM3Log().addRealEntry(s);
		else
			System.out.println("RealEntry " + s);
	}

	public void endOfExpectedEntries() {
		if (useM3)
			getM3Log().endOfExpectedEntries();
		else
			System.out.println("BaseDriver : End Of Expected Entries");
	}

	/**
	 * Looks up the connection factory and destination through the service locator, takes the bus
	 * name and destination name from them, then consumes one message through the core SIB API
	 * rather than JMS. It returns null both when nothing arrives within receiveTimeout and when an
	 * Exception is caught.
	 */
	public SIBusMessage receiveSIBusMessage(String cfLookupName, String dLookupName, String cfUserID, String cfPassword) {
		String busName = null;
		String dName = null;
		SICoreConnectionFactory sibCF = null;
		SICoreConnection sibConn = null;
		SIBusMessage msg = null;
		SelectionCriteria criteria = null;

		// Get register connectionFactory
		Object pcf = ServiceLocatorManager.lookupService(cfLookupName, ServiceLocatorManager.getInitialContext());
		// These assertions sit outside the try, so a failed lookup fails the test instead of
		// returning null.
		assertNotNull("Lookup of " + cfLookupName + " failed", pcf);
		// Get registered destination object
		Object pd = ServiceLocatorManager.lookupService(dLookupName, ServiceLocatorManager.getInitialContext());
		assertNotNull("Lookup of " + dLookupName + " failed", pd);
		// Determine the bus name for the connectionFactory
		if (pcf instanceof JmsConnectionFactory)
			busName = ((JmsConnectionFactory) pcf).getBusName();
		// Determine destination name and discriminator (if any) for destination
		if (pd instanceof JmsDestination) {
			// If pd is not a JmsDestination, dName stays null; likewise a pcf that is not a
			// JmsConnectionFactory leaves busName null, and the assertions below then fail the
			// test.
			dName = ((JmsDestination) pd).getDestName();
			String dDis = ((JmsDestination) pd).getDestDiscrim();
			// Without a discriminator, criteria stays null and the consumer is not filtered; if
			// building the criteria throws, the error only becomes a comment and consumption still
			// goes ahead.
			if (null != dDis)
				try {
					criteria = SelectionCriteriaFactory.getInstance().createSelectionCriteria();
					criteria.setDiscriminator(dDis);
				} catch (Exception e) {
					addComment(e.toString());
				}
		}
		// fail if we don't have dName and busName
		assertNotNull("dName is null", dName);
		assertNotNull("busName is null", busName);
		// Build the properties to create the connection
		Hashtable rp = new Hashtable();
		// The bus name is the only connection property passed to createConnection.
		rp.put("busName", busName);
		// AssertionFailedError is an Error, not an Exception, so failed assertions inside this try
		// still propagate out of the method.
		try {
			// get a SICoreConnectionFactory
			sibCF = SICoreConnectionFactorySelector.getSICoreConnectionFactory(FactoryType.TRM_CONNECTION);
			assertNotNull("SICoreConnectionFactory is null", sibCF);
			// Create a connection to the SIB
			sibConn = sibCF.createConnection(cfUserID, cfPassword, rp);
			assertNotNull("SICoreConnection is null", sibConn);
			// Create a SIDestinationAddress for the destination
			SIDestinationAddress sibDA = SIDestinationAddressFactory.getInstance().createSIDestinationAddress(dName, false);
			assertNotNull("SIDestinationAddress is null", sibDA);

			// Create a ConsumerSession at that destination
			ConsumerSession sibConsumer = sibConn.createConsumerSession(sibDA,
					null,
					criteria,
					Reliability.NONE, false,
					false,
					null, false,
					null);
			assertNotNull("ConsumerSession is null", sibConsumer);
			// Start the flow of messages
			sibConsumer.start(false);

			addComment("BaseDriver.receiveSIBusMessage : Attempting to receive from bus " + busName + " dest " + dName + " timeout " + getReceiveTimeout() + " @ " + new Date().toString());
			// Waits up to receiveTimeout ms with no transaction and returns null on timeout.
			msg = sibConsumer.receiveWithWait(null, getReceiveTimeout());
			if (null != msg)
				addComment("BaseDriver.receiveSIBusMessage : Received SIBusMessage ID : " + msg.getSystemMessageId());
			else
				addComment("BaseDriver.receiveSIBusMessage : No message received from bus " + busName + " dest " + dName + " @ " + new Date().toString());
			// Close ConsumerSession and Core Connection
			sibConsumer.close();
			sibConn.close();
		} catch (Exception e) {
			addComment("BaseDriver.receiveSIBusMessage : Caught " + e.getClass() + "(" + e.getMessage() + ")");
		}
		return msg;
	}

	/**
	 * Prefers the harness log from the superclass and falls back to a log found by the package
	 * name; the result is cached in m3log.
	 */
	public Log getM3Log() {
		if (null == m3log)
			if (null != super.getM3Log())
				m3log = super.getM3Log();
			else
				m3log = LogFinder.getLog("sib.test.mediations");
		return m3log;
	}

	/**
	 * Destroys the log before nulling the field, so a later getM3Log obtains a fresh log.
	 */
	private void clearM3Log() {
		getM3Log().destroy();
		m3log = null;
	}

	public BaseDriver(String s) {
		super(s);
	}

	public static Test suite() {
		return new JsTestSuite(BaseDriver.class);
	}

	/**
	 * Builds an InitialContext that sets WebSphere's JNDI cache cacheobject option to none, then
	 * looks up the sib.test.mediations subcontext. On NameNotFoundException it creates the
	 * subcontext and looks it up again; any other NamingException propagates to the caller.
	 */
	private Context getContext() throws NamingException {
		if (null == testCtx) {
			try {
				Hashtable env = new Hashtable();
				env.put("com.ibm.websphere.naming.jndicache.cacheobject", "none");
				testCtx = new InitialContext(env);
				testCtx = (Context) testCtx.lookup("sib.test.mediations");
			} catch (NameNotFoundException e) {
				Hashtable env = new Hashtable();
				env.put("com.ibm.websphere.naming.jndicache.cacheobject", "none");
				testCtx = new InitialContext(env);
				testCtx.createSubcontext("sib.test.mediations");
				testCtx = (Context) testCtx.lookup("sib.test.mediations");
				addComment("BaseDriver.getContext: created new subcontext sib.test.mediations");
			}
		}
		return testCtx;
	}

	/**
	 * Binds key to value in the test subcontext and falls back to rebind if the name is already
	 * bound. Failures are recorded as real entries and never thrown. A NullPointerException, such
	 * as one from value.toString() on a null value, is recorded the same way.
	 */
	public void putTestProperty(String key, Object value) {
		try {
			getContext().bind(key, value);
			addComment("BaseDriver.putTestProperty: Added " + key + " value " + value.toString());
		} catch (NameAlreadyBoundException e) { // Attempt to rebind in this case
			addComment("BaseDriver.putTestProperty: Key " + key + " already bound, will rebind it");
			try {
				getContext().rebind(key, value);
				addComment("BaseDriver.putTestProperty: Added " + key + " value " + value.toString());
			} catch (NamingException ne) {
				addRealEntry("BaseDriver.putTestPropery: Failure rebinding " + key + " caught " + ne);
			}
		} catch (NamingException e) {
			addRealEntry("BaseDriver.putTestPropery: Failure binding " + key + " caught " + e);
		} catch (NullPointerException e) {
			addRealEntry("BaseDriver.putTestPropery: Failure binding " + key + " caught " + e);
		}
	}

	/**
	 * Calls super.setUp first, then reads useM3 before any comment is logged, because addComment
	 * depends on it.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		// The cast requires getProperty to return a Boolean for this key.
		useM3 = ((Boolean) getProperty("sib.test.mediations.useM3", new Boolean(useM3))).booleanValue();

		System.out.println("BaseDriver : Setting up for test " + getTestName() + " @ " + new Date());
		// is there a receive timeout configured for this testRun?
		if (null != getTestRunProperty("receiveMessageTimeout") && !(((String) getTestRunProperty("receiveMessageTimeout")).equals(""))) {
			this.setReceiveTimeout(Integer.valueOf((String) getTestRunProperty("receiveMessageTimeout")).intValue());
			System.out.println("BaseDriver: Setting message receive timeout to " + getReceiveTimeout());
		}
		// Only a non-empty String is used; "true" in any case enables comments, and any other text
		// disables them and binds Boolean.FALSE.
		if (null != getTestRunProperty("verboseLogging")) {
			Object verboseLogging = getTestRunProperty("verboseLogging");
			if (verboseLogging instanceof String && !verboseLogging.equals("")) {
				setOutputComments(Boolean.valueOf((String) verboseLogging).booleanValue());
				putTestProperty("verboseLogging", Boolean.valueOf((String) verboseLogging));
			}
		}

		addComment("BaseDriver : Setting up for test " + getTestName());

		// Place data into the test context: testName, logID and logM3server
		putTestProperty("testName", getTestName());
		// getM3Log resolves the log here if nothing has done so earlier in setUp.
		putTestProperty("logID", getM3Log().getLogID());

		// Falls back to "localhost" when the configuration does not provide logM3server.
		if (null != getConfigurationProperty("logM3server"))
			putTestProperty("logM3server", getConfigurationProperty("logM3server"));
		else
			putTestProperty("logM3server", "localhost");

		System.out.println("BaseDriver : Setup finished for test " + getTestName() + " @ " + new Date());
	}

	public int getReceiveTimeout() {
		return receiveTimeout;
	}

	/**
	 * The report is printed whether or not useM3 is set. If the pass assertion fails, the log is
	 * destroyed and the error is rethrown, so super.tearDown is skipped on that path.
	 */
	protected void tearDown() throws Exception {
		addComment("BaseDriver : Start tear down for test " + getTestName() + " @ " + new Date());

		try {
			System.out.println(getM3Log().getReport().toString());
			if (useM3)
				assertTrue("m3log.getReport().hasPassed()", getM3Log().getReport().hasPassed());
		} catch (AssertionFailedError caught) {
			clearM3Log();
			throw caught;
		}
		super.tearDown();
		System.out.println("BaseDriver : Torn down test " + getTestName() + " @ " + new Date());
		clearM3Log();
	}

	/**
	 * Null credentials make the full overload call createConnection() without arguments.
	 */
	public String[] sendTexts(String cfLookupName, String dLookupName, String[] texts) {
		return sendTexts(cfLookupName, dLookupName, texts, null, null);
	}

	/**
	 * Sends every text in one transacted session and commits once at the end, returning message
	 * IDs aligned by index with texts. A send that throws is logged and leaves its slot null, e.g.
	 * three texts with the second failing give [id0, null, id2] and are still committed. A
	 * JMSException during setup returns null, and an empty array commits nothing and returns an
	 * empty array.
	 */
	public String[] sendTexts(String cfLookupName, String dLookupName, String[] texts, String cfUserID, String cfPassword) {
		TextMessage myTextMessage;
		String[] messageIDs = new String[texts.length];
		Connection myJMSConnection;
		Session myJMSSession;
		Destination sendDestination;
		MessageProducer msgproducer;
		try {
			addComment("BaseDriver : Sending " + texts.length + " messages to " + dLookupName + " using " + cfLookupName);
			ConnectionFactory factory = ServiceLocatorManager.getConnectionFactory(cfLookupName);
			// fail if connection factory could not be looked up
			assertNotNull("BaseDriver : Lookup of " + cfLookupName + " returned NULL", factory);
			// Credentials are used only when both are non-null; if either is null, the default
			// connection is created.
			if (null == cfUserID || null == cfPassword)
				myJMSConnection = factory.createConnection();
			else
				myJMSConnection = factory.createConnection(cfUserID, cfPassword);
			// fail if connection factory unable to produce a connection
			assertNotNull("BaseDriver : createConnection returned NULL", myJMSConnection);
			sendDestination = ServiceLocatorManager.getDestination(dLookupName, null, null);
			// fail if destination could not be looked up
			assertNotNull("BaseDriver : Lookup of " + dLookupName + " returned NULL", sendDestination);
			// Create a transacted session inside this connection to send the message
			myJMSSession = myJMSConnection.createSession(true, Session.AUTO_ACKNOWLEDGE);
			assertNotNull("BaseDriver : createSession returned NULL", myJMSSession);

			msgproducer = myJMSSession.createProducer(sendDestination);
		} catch (JMSException e) {
			StringBuffer sb = new StringBuffer();
			sb.append("BaseDriver : Recieved JMSException during retrieve and setup of msg environ for ");
			sb.append(cfLookupName);
			sb.append(',');
			sb.append(dLookupName);
			logError(sb.toString(), e);
			return null;
		}
		// Each message is sent on the same producer, so all of them share the one transaction
		// committed below.
		for (int i = 0; i < texts.length; i++) {
			// a failed send is logged and the remaining messages are still sent
			try {
				myTextMessage = myJMSSession.createTextMessage(texts[i]);
				msgproducer.send(myTextMessage);
				messageIDs[i] = myTextMessage.getJMSMessageID();
			} catch (JMSException e) {
				StringBuffer sb = new StringBuffer();
				sb.append("BaseDriver : Recieved JMSException during sendText(");
				sb.append(cfLookupName);
				sb.append(',');
				sb.append(dLookupName);
				sb.append(",msg #");
				sb.append(i);
				sb.append(',');
				sb.append(cfUserID);
				sb.append(',');
				// The password is masked in the log text, or written as null when absent.
				sb.append(null != cfPassword ? "********" : null);
				sb.append("): ");
				logError(sb.toString(), e);
			}
		}
		// A failing commit or close is only logged, and the IDs collected so far are still
		// returned.
		try {
			// Send all the text messages as a single transaction
			myJMSSession.commit();
			// After committing the transaction, we need to destroy our "connection" and "session" ...
			myJMSSession.close();
			myJMSConnection.close();
		} catch (JMSException e) {
			StringBuffer sb = new StringBuffer();
			sb.append("BaseDriver : Recieved JMSException during close of session and connection after sending to ");
			sb.append(cfLookupName);
			sb.append(',');
			sb.append(dLookupName);
			logError(sb.toString(), e);
		}
		return messageIDs;
	}

	public String sendText(String cfLookupName, String dLookupName, String text) {
		return sendText(cfLookupName, dLookupName, text, null, null);
	}

	/**
	 * Sends one message on a non-transacted session, so it is delivered without a commit. The
	 * connection is never started, since starting only governs delivery to consumers. Returns the
	 * JMS message ID, or null if any JMSException occurred.
	 */
	public String sendText(String cfLookupName, String dLookupName, String text, String cfUserID, String cfPassword) {
		String messageID = null;
		Connection myJMSConnection;
		Session myJMSSession;
		Destination sendDestination;
		TextMessage myTextMessage;
		MessageProducer msgproducer;
		try {
			addComment("BaseDriver : Sending message \"" + text + "\" to " + dLookupName + " using " + cfLookupName);
			ConnectionFactory factory = ServiceLocatorManager.getConnectionFactory(cfLookupName);
			// fail if connection factory could not be looked up
			assertNotNull("BaseDriver : Lookup of " + cfLookupName + " returned NULL", factory);
			if (null == cfUserID || null == cfPassword)
				myJMSConnection = factory.createConnection();
			else
				myJMSConnection = factory.createConnection(cfUserID, cfPassword);
			// fail if connection factory unable to produce a connection
			assertNotNull("BaseDriver : createConnection returned NULL", myJMSConnection);
			sendDestination = ServiceLocatorManager.getDestination(dLookupName, null, null);
			// fail if destination could not be looked up
			assertNotNull("BaseDriver : Lookup of " + dLookupName + " returned NULL", sendDestination);
			// Create a session inside this connection to send the message
			myJMSSession = myJMSConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// fail if session not established
			assertNotNull("BaseDriver : createSession returned NULL", myJMSSession);
			
			myTextMessage = myJMSSession.createTextMessage(text);
			msgproducer = myJMSSession.createProducer(sendDestination);
			msgproducer.send(myTextMessage);
			messageID = myTextMessage.getJMSMessageID();
			// Close the session and connection
			myJMSSession.close();
			myJMSConnection.close();
		} catch (JMSException e) {
			StringBuffer sb = new StringBuffer();
			sb.append("BaseDriver : Recieved JMSException during sendText(");
			sb.append(cfLookupName);
			sb.append(',');
			sb.append(dLookupName);
			sb.append(',');
			sb.append(text);
			sb.append(',');
			sb.append(cfUserID);
			sb.append(',');
			sb.append(null != cfPassword ? "********" : null);
			sb.append("): ");
			logError(sb.toString(), e);
		}
		return messageID;
	}

	/**
	 * Delegates with null credentials, so the default createConnection() is used.
	 */
	public Message receiveMessage(String cfLookupName, String dLookupName) {
		return receiveMessage(cfLookupName, dLookupName, null, null);
	}

	public void clearDestination(String cfLookupName, String dLookupName) {
		clearDestination(cfLookupName, dLookupName, null, null);
	}

	/**
	 * Drains by repeated receives with a 10 ms timeout, each one opening its own connection, until
	 * a receive returns null. A JMSException also returns null and ends the loop. If an assertion
	 * fails inside receiveMessage, the earlier timeout is not restored.
	 */
	public void clearDestination(String cfLookupName, String dLookupName, String cfUserID, String cfPassword) {
		addComment("BaseDriver : Starting clear of " + dLookupName);
		int prevRecvTimeout = getReceiveTimeout();
		setReceiveTimeout(10);
		while (null != receiveMessage(cfLookupName, dLookupName, cfUserID, cfPassword)) { /* empty loop */
		}
		setReceiveTimeout(prevRecvTimeout);
		addComment("BaseDriver : Finished clearing " + dLookupName);
	}

	/**
	 * Receives at most one message on a non-transacted, auto-acknowledged session and returns it,
	 * or null on timeout or JMSException.
	 */
	public Message receiveMessage(String cfLookupName, String dLookupName, String cfUserID, String cfPassword) {
		Message msgreceived = null;
		Connection myJMSConnection;
		Session myJMSSession;
		Destination receiveDestination;
		MessageConsumer msgconsumer;
		try {
			ConnectionFactory factory = ServiceLocatorManager.getConnectionFactory(cfLookupName);
			// fail if connection factory could not be looked up
			assertNotNull("BaseDriver : Lookup of " + cfLookupName + " returned NULL", factory);
			if (null == cfUserID || null == cfPassword)
				myJMSConnection = factory.createConnection();
			else
				myJMSConnection = factory.createConnection(cfUserID, cfPassword);
			// fail if connection factory unable to produce a connection
			assertNotNull("BaseDriver : createConnection returned NULL", myJMSConnection);
			receiveDestination = ServiceLocatorManager.getDestination(dLookupName, null, null);
			// fail if destination could not be looked up
			assertNotNull("BaseDriver : Lookup of " + dLookupName + " returned NULL", receiveDestination);
			// Create a session inside this connection to receive the message
			myJMSSession = myJMSConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// fail if session not established
			assertNotNull("BaseDriver : createSession returned NULL", myJMSSession);
			
			// Start listening for a message
			myJMSConnection.start();
			addComment("BaseDriver : Waiting " + getReceiveTimeout() + " ms for a message on " + dLookupName + " @ " + new Date().toString());
			msgconsumer = myJMSSession.createConsumer(receiveDestination);
			// Receive with the configured timeout
			msgreceived = msgconsumer.receive(getReceiveTimeout());
			if (null != msgreceived) {
				addComment("BaseDriver : Recieved " + msgreceived.getJMSMessageID() + " from " + dLookupName + " @ " + new Date().toString());
			} else {
				addComment("BaseDriver : No message recieved from " + dLookupName + " @ " + new Date().toString());
			}
			myJMSSession.close();
			myJMSConnection.close();
		} catch (JMSException e) {
			StringBuffer sb = new StringBuffer();
			sb.append("BaseDriver : Recieved during receiveMessage(");
			sb.append(cfLookupName);
			sb.append(',');
			sb.append(dLookupName);
			sb.append(',');
			sb.append(cfUserID);
			sb.append(',');
			sb.append(null != cfPassword ? "********" : null);
			sb.append(')');
			logError(sb.toString(), e);
		}
		return msgreceived;
	}

	public void setUseM3(boolean b) {
		useM3 = b;
	}

	/**
	 * Takes effect on the next receive; setUp may replace it from the receiveMessageTimeout run
	 * property.
	 */
	public void setReceiveTimeout(int i) {
		receiveTimeout = i;
	}

	/**
	 * setUp calls this from the verboseLogging run property when that property is a non-empty
	 * String.
	 */
	public void setOutputComments(boolean b) {
		outputComments = b;
	}
}
