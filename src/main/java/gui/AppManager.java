package gui;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import program.Program;
import program.ProgramReader;

/**
 * Keeps the programs shown and the options they are shown with.
 */
public class AppManager {
	private static Logger logger = LogManager.getLogger();

	// waits of the serial download in ms
	public static int msAfterOpenPort = 500;
	public static int msAfterStart = 200;
	public static int msBetweenReads = 100;

	private static final String FACTORY_DEFAULTS = "FactoryDefaults.txt";

	// program 0 of the programs shown, holds the options
	private static Program options;
	private static ParameterTableModel programTableModel;

	public static int getTorqueUnits() {
		return options.getParameterValue(18);
	}

	public static int getUnitOrPercentageMode() {
		return options.getParameterValue(62);
	}

	public static boolean allProgramsHaveUnitCompatibleModelSelected() {
		return programTableModel.allProgramsHaveUnitCompatibleModelSelected();
	}

	/**
	 * Shows the programs of the unit's text: index 0 the options, 1 to 8 the programs.
	 */
	public static void showPrograms(Program[] programs) {
		options = programs[0];
		programTableModel = new ParameterTableModel(Arrays.copyOfRange(programs, 1, 9));
		programTableModel.createCellEditorMgr();
		// the model boxes offer the models of the torque mode loaded
		programTableModel.resetModelComboBoxEditor();
		logger.info("Showing options and programs 1 to 8");
	}

	public static ParameterTableModel getProgramTableModel() {
		return programTableModel;
	}

	public static Program[] readFactoryDefaults() throws IOException {
		try (InputStream in = AppManager.class.getClassLoader().getResourceAsStream(FACTORY_DEFAULTS)) {
			return new ProgramReader(new String(in.readAllBytes(), StandardCharsets.US_ASCII)).readToProgram();
		}
	}
}
