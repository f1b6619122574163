// Stand-in for the test harness's M3 test case: the run's settings are system properties.
package jstest.harness;

import junit.framework.TestCase;

import m3.logging.Log;

public class JsTestCaseM3 extends TestCase {

	public JsTestCaseM3(String name) {
		super(name);
	}

	/**
	 * The harness's own log, which this stand-in doesn't keep.
	 */
	public Log getM3Log() {
		return null;
	}

	public Object getProperty(String name, Object dflt) {
		String value = System.getProperty(name);
		if (null == value)
			return dflt;
		return dflt instanceof Boolean ? (Object) Boolean.valueOf(value) : value;
	}

	public String getTestRunProperty(String name) {
		return System.getProperty(name);
	}

	public String getConfigurationProperty(String name) {
		return System.getProperty(name);
	}

	public String getTestName() {
		return getName();
	}

	public void logError(String text, Exception e) {
		System.err.println(text);
		e.printStackTrace();
	}
}
