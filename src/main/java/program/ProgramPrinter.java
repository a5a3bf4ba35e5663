package program;

import java.util.Iterator;

/**
 * Walks the parameter IDs of a program in ascending order.
 */
public class ProgramPrinter {
	private final Iterator<Integer> ids;

	public ProgramPrinter(Program toPrint) {
		ids = toPrint.entries.keySet().iterator();
	}

	public boolean hasNext() {
		return ids.hasNext();
	}

	/**
	 * @return the next parameter ID, without its value
	 */
	public int nextCodeOnly() {
		return ids.next();
	}
}
