// Stand-in for the test harness's suite: the suite of a test class's test methods.
package jstest.harness;

import junit.framework.TestSuite;

public class JsTestSuite extends TestSuite {

	public JsTestSuite(Class testClass) {
		super(testClass);
	}
}
