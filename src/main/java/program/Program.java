package program;

import java.util.TreeMap;

/**
 * One program of the unit (number 0 holds the options): parameter IDs with their whole number
 * values, kept in ascending ID order.
 */
public class Program {
	private final int programNumber;
	final TreeMap<Integer, Integer> entries = new TreeMap<Integer, Integer>();

	public Program(int programNumber) {
		this.programNumber = programNumber;
	}

	public int getProgramNumber() {
		return programNumber;
	}

	/**
	 * @return the value of the parameter, or null if the program does not hold the ID
	 */
	public Integer getParameterValue(int id) {
		return entries.get(id);
	}

	public void setEntry(int id, int value) {
		entries.put(id, value);
	}
}
