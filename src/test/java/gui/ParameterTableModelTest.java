/*
 * JUnit tests of the program table model on factory-default programs. They check how stored
 * numbers are shown under the torque units and torque mode options, what the model writes when a
 * model, T&A mode, barcode, bound or speed is entered, and which editor and tooltip a cell gets.
 * Most helpers work on column 1, program 1, and stored reads the model's first Program, which is
 * program 1.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import org.junit.Before;
import org.junit.Test;

import program.Program;

public class ParameterTableModelTest {
	private Program options;
	private ParameterTableModel table;

	@Before
	public void showFactoryDefaults() throws Exception {
		Program[] programs = AppManager.readFactoryDefaults();
		// Some tests change options directly on this Program, the one AppManager reads units and
		// mode from, and the display follows.
		options = programs[0];
		AppManager.showPrograms(programs);
		table = AppManager.getProgramTableModel();
	}

	private int row(int id) {
		return table.parameterIDs.indexOf(id);
	}

	private Object shown(int id) {
		return table.getValueAt(row(id), 1);
	}

	private int stored(int id) {
		return table.getProgram()[0].getParameterValue(id);
	}

	private void enter(int id, Object value) {
		table.setValueAt(value, row(id), 1);
	}

	/** whether the editor of program 1 takes the text */
	static boolean takes(TableCellEditor editor, String text) {
		// The editor is set up with empty text, given the text, and stopCellEditing then reports
		// whether its verifier took it.
		JTextField field = (JTextField) editor.getTableCellEditorComponent(null, "", true, 0, 1);
		field.setText(text);
		return editor.stopCellEditing();
	}

	@Test
	public void viewShowsEightProgramsAsUnitAndModeSay() {
		// Nine columns: the name column and programs 1 to 8.
		assertEquals(9, table.getColumnCount());
		assertEquals("Program 8", table.getColumnName(8));
		for (int r = 0; r < table.getRowCount(); r++) {
			assertTrue("row of " + table.getParameterIDAtRow(r) + " has a name", table.getParameterNameAtRow(r).startsWith(" "));
		}
		assertEquals(" Torque #", table.getValueAt(row(130), 0));
		assertEquals(Model.PLUTO10, shown(72));
		assertEquals("Off", shown(78));
		// Torque is shown in hundredths: 1234 shows as 12.34; with units 3, lbf.in by
		// ComboBoxLists, as 123.4; with 62 at 1, % mode, as a text.
		table.getProgram()[0].setEntry(130, 1234);
		assertEquals(12.34, shown(130));
		options.setEntry(18, 3);
		assertEquals(123.4, shown(130));
		options.setEntry(62, 1);
		assertEquals("N/A in % Mode", shown(130));
	}

	@Test
	public void choosingModelSetsItsSpeedsAndDefaultTorque() {
		// PLUTO20 stores its ordinal 5 in 72 and writes speeds into 76, 82 and 90 and a default
		// torque into 130.
		enter(72, Model.PLUTO20);
		assertEquals(5, stored(72));
		assertEquals(40, stored(76));
		assertEquals(40, stored(82));
		assertEquals(69, stored(90));
		assertEquals(1000, stored(130));
		// a % only model is refused in torque # mode
		enter(72, Model.PLUTO20A);
		assertEquals(Model.PLUTO20, shown(72));
	}

	@Test
	public void taModeWritesItsDefaults() {
		// T&A mode Torque stores 1 and fills 152 to 158 with defaults; Angle/lever writes another
		// set.
		enter(150, "Torque");
		assertEquals(1, stored(150));
		assertEquals(0, stored(152));
		assertEquals(0, stored(154));
		assertEquals(9720, stored(156));
		// the minimum torque of PLUTO10 at 500 rpm
		assertEquals(200, stored(158));
		enter(150, "Angle/lever");
		assertEquals(101, stored(152));
		assertEquals(61111, stored(154));
		assertEquals(180, stored(156));
		assertEquals(120, stored(158));
	}

	@Test
	public void barcodeIsSplitAndUniquePerProgram() {
		// "12345" is split over 140, 142 and 144 as 1234, 5000 and 0, with 148 holding the digit
		// count 5.
		enter(140, "12345");
		assertEquals(1234, stored(140));
		assertEquals(5000, stored(142));
		assertEquals(0, stored(144));
		assertEquals(5, stored(148));
		assertEquals("12345", shown(140));
		enter(140, "0042000012345678");
		assertEquals("0042000012345678", shown(140));
		// The same barcode in program 2 is refused, as barcodes are unique per program: its 148
		// stays 0 and its cell shows empty.
		table.setValueAt("0042000012345678", row(140), 2);
		assertEquals(0, (int) table.getProgram()[1].getParameterValue(148));
		assertEquals("", table.getValueAt(row(140), 2));
		// more than 16 digits is refused like any other invalid barcode
		enter(140, "12345678901234567");
		// A refused barcode leaves the cell empty rather than keeping the previous one.
		assertEquals("", shown(140));
	}

	@Test
	public void minAtOrAboveMaxIsDiscarded() {
		enter(88, "2.0");
		// With 88 at 2.0, a 3.0 in 86 is dropped and 86 stays 0; 1.5 is then stored as 15.
		enter(86, "3.0");
		assertEquals(0, stored(86));
		enter(86, "1.5");
		assertEquals(15, stored(86));
		// 1.0 in 88 would fall below min 1.5 in 86, so 88 keeps 20.
		enter(88, "1.0");
		assertEquals(20, stored(88));
		enter(112, "20.00");
		assertEquals(0, stored(112));
		enter(156, "100");
		// With 156 at 100, 200 in 154 is dropped and 154 keeps 61111.
		enter(154, "200");
		assertEquals(61111, stored(154));
	}

	@Test
	public void newSpeedBringsTorqueIntoItsBounds() {
		enter(130, "4.35");
		assertEquals(435, stored(130));
		enter(130, "8.00");
		assertEquals(800, stored(130));
		// PLUTO10 takes at most 6.00 Nm at 790 rpm
		enter(82, "790");
		// 790 rpm is stored as 79 and the torque of 800 is lowered to 600.
		assertEquals(79, stored(82));
		assertEquals(600, stored(130));
	}

	@Test
	public void editorsFollowModelSpeedAndMode() {
		TableCellEditor model = table.getParameterCellEditor(row(72), 1);
		assertTrue(((DefaultCellEditor) model).getComponent() instanceof JComboBox);
		// PLUTO10 at 500 rpm: 2.00 to 8.37 Nm
		assertFalse(takes(table.getParameterCellEditor(row(130), 1), "9.00"));
		assertTrue(takes(table.getParameterCellEditor(row(130), 1), "8.00"));
		// Parameter 76 has no editor until 78 has a value; torque has none in % mode.
		assertNull(table.getParameterCellEditor(row(76), 1));
		enter(78, "1.0");
		assertTrue(takes(table.getParameterCellEditor(row(76), 1), "600"));
		options.setEntry(62, 1);
		assertNull(table.getParameterCellEditor(row(130), 1));
	}

	@Test
	public void torqueTooltipNamesBoundsOfModelAndSpeed() {
		String tip = table.getToolTipText(row(130), 1);
		assertTrue(tip, tip.contains("final speed of 500rpm"));
		assertTrue(tip, tip.contains("Min torque is 2.0"));
		assertTrue(tip, tip.contains("Max torque is 8.37"));
		// Once the T&A mode is Torque, the tooltip of 154 states its range.
		enter(150, "Torque");
		tip = table.getToolTipText(row(154), 1);
		assertTrue(tip, tip.contains("range: 1 to 9720"));
	}
}
