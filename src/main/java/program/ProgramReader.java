package program;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the unit's text: a "PROGRAM n" line starts program n (0 holds the options) and each
 * "id=value" line below it sets one parameter. Lines end with CR LF or LF, blank lines are skipped.
 */
public class ProgramReader {
	private static final Logger logger = LogManager.getLogger();
	private static final String PROGRAM = "PROGRAM ";
	private final String text;

	public ProgramReader(String text) {
		this.text = text;
	}

	/**
	 * @return the options at index 0 and programs 1 to 8 at their numbers
	 * @throws IllegalArgumentException if a line can't be read or a program is missing, so a
	 * partial download never replaces the programs shown
	 */
	public Program[] readToProgram() {
		Program[] programs = new Program[9];
		Program current = null;
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.isEmpty()) continue;
			if (line.startsWith(PROGRAM)) {
				int number = Integer.parseInt(line.substring(PROGRAM.length()).trim());
				current = new Program(number);
				programs[number] = current;
				continue;
			}
			String[] idValue = line.split("=");
			if (current == null || idValue.length != 2) {
				throw new IllegalArgumentException("Unreadable line: " + line);
			}
			current.setEntry(Integer.parseInt(idValue[0].trim()), Integer.parseInt(idValue[1].trim()));
		}
		for (int i = 0; i < programs.length; i++) {
			if (programs[i] == null) {
				throw new IllegalArgumentException("Program " + i + " missing from text");
			}
		}
		logger.debug("Read options and 8 programs");
		return programs;
	}
}
