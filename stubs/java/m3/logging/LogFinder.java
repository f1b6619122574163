// Stand-in for the M3 test log's finder: the live logs of this JVM, by name and by id.
package m3.logging;

import java.util.HashMap;
import java.util.Map;

public class LogFinder {
	private static final Map BY_NAME = new HashMap();
	private static final Map BY_ID = new HashMap();

	/** The live log of that name, made when there is none. */
	public static synchronized Log getLog(String name) {
		Log log = (Log) BY_NAME.get(name);
		if (null == log) {
			log = new Log(name, new LogID());
			BY_NAME.put(name, log);
			BY_ID.put(log.getLogID(), log);
		}
		return log;
	}

	/** The live log with that id, opened when there is none. */
	public static synchronized Log getLog(LogID id) {
		Log log = (Log) BY_ID.get(id);
		if (null == log) {
			log = new Log(String.valueOf(id), id);
			BY_ID.put(id, log);
		}
		return log;
	}

	static synchronized void remove(Log log) {
		BY_ID.remove(log.getLogID());
		if (BY_NAME.get(log.name) == log)
			BY_NAME.remove(log.name);
	}
}
