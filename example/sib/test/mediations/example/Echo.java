package sib.test.mediations.example;

import junit.framework.TestResult;
import junit.textui.TestRunner;
import standin.Bus;

/**
 * The start: a bus with one queue mediated by the EchoRunner, and the EchoDriver's tests run
 * against it.
 */
public class Echo {
	static final String CONNECTION_FACTORY = "echoConnectionFactory";
	static final String QUEUE = "echoQueue";

	public static void main(String[] args) throws Exception {
		Bus bus = new Bus("echoBus");
		bus.start();
		TestResult result;
		try {
			bus.bindConnectionFactory(CONNECTION_FACTORY);
			bus.bindQueue(QUEUE, "ECHO");
			bus.mediate("ECHO", new EchoRunner());
			result = TestRunner.run(EchoDriver.suite());
		} finally {
			bus.stop();
		}
		if (!result.wasSuccessful())
			System.exit(1);
	}
}
