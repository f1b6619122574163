// Stand-in for the M3 test log: the id of a log, unique in this JVM.
package m3.logging;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

public class LogID implements Serializable {
	private static final AtomicLong NEXT = new AtomicLong();
	private final long id = NEXT.incrementAndGet();

	public boolean equals(Object o) {
		return o instanceof LogID && ((LogID) o).id == id;
	}

	public int hashCode() {
		return (int) id;
	}

	public String toString() {
		return "LogID " + id;
	}
}
