// Stand-in for the M3 test log: expected entries, real entries and comments, judged by its Report.
package m3.logging;

import java.util.ArrayList;
import java.util.List;

public class Log {
	final String name;
	private final LogID id;
	/** Expected entries in sections; each section is matched in order or, when orderless, in any order. */
	private final List sections = new ArrayList();
	private final List realEntries = new ArrayList();
	private Section openOrderless;
	private int expectedEnded = -1;

	Log(String name, LogID id) {
		this.name = name;
		this.id = id;
	}

	static class Section {
		final boolean orderless;
		final List entries = new ArrayList();

		Section(boolean orderless) {
			this.orderless = orderless;
		}
	}

	public LogID getLogID() {
		return id;
	}

	public synchronized void addComment(String comment) {
		// Comments are not judged.
	}

	public synchronized void addExpectedEntry(String entry) {
		Section section = openOrderless;
		if (null == section) {
			section = new Section(false);
			sections.add(section);
		}
		section.entries.add(entry);
	}

	public synchronized void addRealEntry(String entry) {
		realEntries.add(entry);
	}

	public synchronized void startOrderlessSection() {
		openOrderless = new Section(true);
		sections.add(openOrderless);
	}

	public synchronized void stopOrderlessSection() {
		openOrderless = null;
	}

	public synchronized void startOrderedSection() {
		openOrderless = null;
	}

	public synchronized void stopOrderedSection() {
		openOrderless = null;
	}

	/** Marks where the expected entries ended, counted in real entries. */
	public synchronized void endOfExpectedEntries() {
		expectedEnded = realEntries.size();
	}

	public synchronized Report getReport() {
		return new Report(name, sections, realEntries, expectedEnded);
	}

	public void destroy() {
		LogFinder.remove(this);
	}
}
