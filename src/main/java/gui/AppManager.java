package gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import program.Program;
import program.ProgramReader;

/**
 * Starts the program: one window with the Programs and Options tables. Keeps the programs shown
 * and the options they are shown with.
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
	private static OptionsTableModel optionsTableModel;
	private static JTable programTable;
	private static JTable optionsTable;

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
		optionsTableModel = new OptionsTableModel(options, programTableModel);
		optionsTableModel.createCellEditorMgr();
		if (programTable != null) {
			programTable.setModel(programTableModel);
			optionsTable.setModel(optionsTableModel);
		}
		logger.info("Showing options and programs 1 to 8");
	}

	public static ParameterTableModel getProgramTableModel() {
		return programTableModel;
	}

	public static OptionsTableModel getOptionsTableModel() {
		return optionsTableModel;
	}

	public static Program[] readFactoryDefaults() throws IOException {
		try (InputStream in = AppManager.class.getClassLoader().getResourceAsStream(FACTORY_DEFAULTS)) {
			return new ProgramReader(new String(in.readAllBytes(), StandardCharsets.US_ASCII)).readToProgram();
		}
	}

	public static void main(String[] args) throws IOException {
		showPrograms(readFactoryDefaults());
		SwingUtilities.invokeLater(AppManager::createWindow);
	}

	private static void createWindow() {
		JFrame frame = new JFrame("Screwdriver control unit programs");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		programTable = new ParameterTable(programTableModel);
		optionsTable = new ParameterTable(optionsTableModel);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Programs", new JScrollPane(programTable));
		tabs.addTab("Options", new JScrollPane(optionsTable));
		JButton load = new JButton("Load from unit");
		load.addActionListener(event -> loadFromUnit(frame));
		frame.add(load, BorderLayout.NORTH);
		frame.add(tabs, BorderLayout.CENTER);
		frame.setSize(1200, 800);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Asks for the serial port and reads the programs and options from the unit in the
	 * background. DownloaderProgress shows them when they arrive.
	 */
	private static void loadFromUnit(JFrame frame) {
		String portName = JOptionPane.showInputDialog(frame, "Serial port of the unit:");
		if (portName == null || portName.isBlank()) return;
		new ProgramDownloader(portName.trim(), new DownloaderProgress(frame)).execute();
	}

	/**
	 * A table whose cell editors and tooltips come from its model. A null editor leaves the cell
	 * uneditable.
	 */
	private static class ParameterTable extends JTable {
		private static final long serialVersionUID = 1L;

		ParameterTable(ParameterTableModel model) {
			super(model);
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			return ((ParameterTableModel) getModel()).getParameterCellEditor(row, column);
		}

		/**
		 * The editor covers its cell, so it carries the cell's tooltip where the model wants it
		 * shown while editing. A shared editor never keeps the tooltip of another cell.
		 */
		@Override
		public Component prepareEditor(TableCellEditor editor, int row, int column) {
			Component component = super.prepareEditor(editor, row, column);
			ParameterTableModel model = (ParameterTableModel) getModel();
			if (component instanceof JComponent) {
				((JComponent) component).setToolTipText(model.showTooltipOnEdit(row) ? model.getToolTipText(row, column) : null);
			}
			return component;
		}

		@Override
		public String getToolTipText(MouseEvent event) {
			int row = rowAtPoint(event.getPoint());
			int column = columnAtPoint(event.getPoint());
			if (row < 0 || column < 0) return null;
			return ((ParameterTableModel) getModel()).getToolTipText(row, column);
		}
	}
}
