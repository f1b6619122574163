// Stand-in for the M3 test log's report: the expected entries against the real ones.
package m3.logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Report {
	private final String logName;
	private final List expected = new ArrayList();
	private final List real;
	private final int expectedEnded;
	private final boolean passed;

	Report(String logName, List sections, List realEntries, int expectedEnded) {
		this.logName = logName;
		for (Iterator it = sections.iterator(); it.hasNext();) {
			Log.Section section = (Log.Section) it.next();
			Log.Section copy = new Log.Section(section.orderless);
			copy.entries.addAll(section.entries);
			expected.add(copy);
		}
		this.real = new ArrayList(realEntries);
		this.expectedEnded = expectedEnded;
		this.passed = match();
	}

	/**
	 * Each ordered entry matches the next real entry; an orderless section matches the next as
	 * many real entries in any order; nothing may be left over.
	 */
	private boolean match() {
		int next = 0;
		for (Iterator it = expected.iterator(); it.hasNext();) {
			Log.Section section = (Log.Section) it.next();
			int size = section.entries.size();
			if (next + size > real.size())
				return false;
			List window = real.subList(next, next + size);
			if (section.orderless) {
				List left = new ArrayList(window);
				for (Iterator e = section.entries.iterator(); e.hasNext();)
					if (!left.remove(e.next()))
						return false;
			} else if (!window.equals(section.entries))
				return false;
			next += size;
		}
		return next == real.size();
	}

	public boolean hasPassed() {
		return passed;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("M3 report of log ").append(logName).append('\n');
		sb.append("Expected entries:\n");
		for (Iterator it = expected.iterator(); it.hasNext();) {
			Log.Section section = (Log.Section) it.next();
			for (Iterator e = section.entries.iterator(); e.hasNext();)
				sb.append(section.orderless ? "  (orderless) " : "  ").append(e.next()).append('\n');
		}
		sb.append("Real entries:\n");
		for (int i = 0; i <= real.size(); i++) {
			if (i == expectedEnded)
				sb.append("  -- end of expected entries --\n");
			if (i < real.size())
				sb.append("  ").append(real.get(i)).append('\n');
		}
		return sb.append(passed ? "PASSED" : "FAILED").toString();
	}
}
