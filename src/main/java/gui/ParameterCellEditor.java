/*
 * Wraps a JTextField in a DefaultCellEditor and asks an InputVerifier each time the table tries to
 * finish an edit. A rejected text keeps the editor open with a red border.
 */
package gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Text field editor that keeps editing, with a red border, while its verifier rejects the text.
 */
public class ParameterCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;
	private final InputVerifier verifier;

	public ParameterCellEditor(InputVerifier verifier) {
		super(new JTextField());
		this.verifier = verifier;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		((JTextField) getComponent()).setBorder(new LineBorder(Color.black));
		// The border goes back to black on each new edit, so a red mark left by an earlier
		// rejected text doesn't carry over to the next cell.
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	@Override
	public boolean stopCellEditing() {
		JTextField field = (JTextField) getComponent();
		if (!verifier.verify(field)) {
			field.setBorder(new LineBorder(Color.red));
			// Returning false tells the table the edit goes on, so the text never reaches the
			// model's setValueAt.
			return false;
		}
		return super.stopCellEditing();
	}
}
