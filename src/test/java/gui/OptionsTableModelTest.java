/*
 * JUnit tests that load the factory defaults through AppManager before each test, then drive the
 * options and program table models by parameter ID. They check shown texts, stored numbers and
 * what an option change does to the programs. Helpers find a parameter's row through the models'
 * parameterIDs lists, and windowTables polls for the frame that AppManager.main opens.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import program.Program;

public class OptionsTableModelTest {
	private Program[] programs;
	private OptionsTableModel options;
	private ParameterTableModel table;

	@Before
	public void showFactoryDefaults() throws Exception {
		programs = AppManager.readFactoryDefaults();
		// showPrograms builds new table models, so each test starts free of earlier edits; the
		// programs array holds the same Program objects the models write to.
		AppManager.showPrograms(programs);
		options = AppManager.getOptionsTableModel();
		table = AppManager.getProgramTableModel();
	}

	private void setOption(int id, String text) {
		// Column 1 is the Value column; an ID removed from parameterIDs gives row -1.
		options.setValueAt(text, options.parameterIDs.indexOf(id), 1);
	}

	private Object option(int id) {
		return options.getValueAt(options.parameterIDs.indexOf(id), 1);
	}

	private int row(int id) {
		return table.parameterIDs.indexOf(id);
	}

	private int modelChoices() {
		// Counts the entries of program 1's model combo box: 12 in # mode, NONE plus the 11 #
		// models, and 17, all of Model, in % mode.
		return ((JComboBox<?>) ((DefaultCellEditor) table.getParameterCellEditor(row(72), 1)).getComponent()).getItemCount();
	}

	/**
	 * Depth-first search of the component tree, shared by ProgramDownloaderTest to find progress
	 * bars, buttons and option panes.
	 */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}

	/** the tables of the window that main opened: Programs, then Options */
	static List<JTable> windowTables() throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, since main shows the window later
		// through invokeLater.
		for (int wait = 0; wait < 100; wait++) {
			for (Frame frame : Frame.getFrames()) {
				// Tables come in component order, Programs before Options, as createWindow adds
				// the tabs; hidden tabs are searched too.
				if (frame.isShowing()) return find(frame, JTable.class);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window opened");
	}

	@Test
	public void startOpensWindowWithBothTablesOnDefaults() throws Exception {
		// main reads the factory defaults again and replaces the models set up in
		// showFactoryDefaults.
		AppManager.main(new String[0]);
		List<JTable> tables = windowTables();
		List<Object> shown = new ArrayList<Object>();
		// Components are read on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(() -> {
			shown.add(tables.get(0).getValueAt(0, 1));
			shown.add(tables.get(0).getValueAt(0, 8));
			// Row 6 of the options table is torque units, shown as its combo text rather than its
			// number.
			shown.add(tables.get(1).getValueAt(6, 0));
			shown.add(tables.get(1).getValueAt(6, 1));
			// the editor of Torque #, program 1, covers the cell and carries its tooltip
			tables.get(0).editCellAt(row(130), 1);
			shown.add(((JComponent) tables.get(0).getEditorComponent()).getToolTipText());
		});
		assertEquals(List.of(Model.PLUTO10, Model.PLUTO10, " Torque units", "Nm", AppManager.getProgramTableModel().getToolTipText(row(130), 1)), shown);
	}

	@Test
	public void optionsShowTextsAndSequenceBarcode() {
		assertEquals(14, options.getRowCount());
		assertEquals("English", option(2));
		assertEquals("#", option(62));
		// The seven digits are stored in groups: 46 gets 1234, 48 gets 5670 and 54 the digit count
		// 7.
		setOption(46, "1234567");
		assertEquals(1234, (int) programs[0].getParameterValue(46));
		assertEquals(5670, (int) programs[0].getParameterValue(48));
		assertEquals(7, (int) programs[0].getParameterValue(54));
		assertEquals("1234567", option(46));
		// A combo option stores the number of its text, 2 for INT-EXT, and shows the text again.
		setOption(36, "INT-EXT");
		assertEquals(2, (int) programs[0].getParameterValue(36));
		assertEquals("INT-EXT", option(36));
	}

	@Test
	public void torqueUnitsChangeHowTorqueIsShownAndBounded() {
		setOption(18, "lbf.in");
		assertEquals("lbf.in", option(18));
		assertEquals(50.0, table.getValueAt(row(130), 1));
		// PLUTO10 at 500 rpm takes at most 8.37 Nm, 74.1 lbf.in
		assertFalse(ParameterTableModelTest.takes(table.getParameterCellEditor(row(130), 1), "80.0"));
		// 70.0 lies under the 74.1 lbf.in limit, so the editor takes it.
		assertTrue(ParameterTableModelTest.takes(table.getParameterCellEditor(row(130), 1), "70.0"));
		assertEquals(740, (int) programs[1].getParameterValue(138));
	}

	@Test
	public void torqueModeResetsProgramsAndModelChoices() {
		assertEquals(12, modelChoices());
		// A T&A mode and a value in 124 are set first so the switch to % mode has something to
		// reset.
		table.setValueAt("Torque", row(150), 1);
		table.setValueAt("5.0", row(124), 1);
		// % mode turns the T&A mode off, shows torque as text, sets 124 to 5500 and offers all 17
		// models.
		setOption(62, "%");
		assertEquals("N/A in % Mode", table.getValueAt(row(130), 1));
		assertEquals(5500, (int) programs[1].getParameterValue(124));
		assertEquals(0, (int) programs[1].getParameterValue(150));
		assertEquals(17, modelChoices());
		table.setValueAt(Model.PLUTO20A, row(72), 2);
		// With a % only model selected in program 2, option 62 has no editor; after the two edits
		// below it has one again.
		assertNull(options.getParameterCellEditor(options.parameterIDs.indexOf(62), 1));
		table.setValueAt(Model.PLUTO20, row(72), 2);
		table.setValueAt("Off", row(126), 1);
		assertNotNull(options.getParameterCellEditor(options.parameterIDs.indexOf(62), 1));
		setOption(62, "#");
		// Back in # mode program 2's torque is 1000 and program 1's 126 is 1 again.
		assertEquals(1000, (int) programs[2].getParameterValue(130));
		assertEquals(1, (int) programs[1].getParameterValue(126));
		assertEquals(12, modelChoices());
	}

	@Test
	public void barcodeModeOnProgramNeedsProgramBarcode() {
		setOption(40, "On program");
		// No factory program has a barcode, so 'On program' is refused and the option stays Off.
		assertEquals("Off", option(40));
		// Column 3 is program 3; with its barcode entered the mode is taken.
		table.setValueAt("777", row(140), 3);
		setOption(40, "On program");
		assertEquals("On program", option(40));
	}
}
