package gui;

import java.util.MissingResourceException;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import program.Program;

/**
 * Table model of the options (program 0), one value column. Only options with a name show a row;
 * the sequence barcode in 46 spans 46 to 54. A change of torque units, torque mode or barcode
 * mode is passed on to the program table.
 */
public class OptionsTableModel extends ParameterTableModel
{
	private static Logger logger = LogManager.getLogger();

	private final ParameterTableModel programTableModel;

	public OptionsTableModel(Program options, ParameterTableModel programTableModel)
	{
		super(new Program[] {options});
		this.programTableModel = programTableModel;
		parameterIDs.removeIf(id -> !parNames.containsKey(id.toString()));
	}

	public int getColumnCount()
	{
		return 2;
	}

	public String getColumnName(int columnIndex)
	{
		return columnIndex == 0 ? "Option" : "Value";
	}

	/**
	 * @return the combo box of the option's editor, null for options edited as text
	 */
	private JComboBox<?> getComboBox(int parameterID)
	{
		TableCellEditor editor = cellEditorMgr.getParameterCellEditor(parameterID, 0);
		if(editor instanceof DefaultCellEditor && ((DefaultCellEditor) editor).getComponent() instanceof JComboBox)
		{
			return (JComboBox<?>) ((DefaultCellEditor) editor).getComponent();
		}
		return null;
	}

	protected Object getValueAtParameters(int rowIndex, int column)
	{
		int parameterID = getParameterIDAtRow(rowIndex);
		Integer value = program[0].getParameterValue(parameterID);
		if(parameterID == 46)
		{
			return getBarcodeText(0, 46);
		}
		// combo options show the text stored as their number
		JComboBox<?> box = getComboBox(parameterID);
		for(int i = 0; box != null && i < box.getItemCount(); i++)
		{
			String text = box.getItemAt(i).toString();
			if(parTextToNr.getString(text).equals(value.toString()))
			{
				return text;
			}
		}
		return value;
	}

	public void setValueAt(Object value, int row, int col)
	{
		int parameterID = getParameterIDAtRow(row);
		String textValue = value.toString();
		try
		{
			if(parameterID == 46)
			{
				Integer[] barcodeNrs = parseBarcode(textValue);
				for(int i = 0; i < 5; i++)
				{
					program[0].setEntry(46 + i*2, barcodeNrs[i]);
				}
			}
			else
			{
				int i = Integer.parseInt(getComboBox(parameterID) == null ? textValue : parTextToNr.getString(textValue));
				int old = program[0].getParameterValue(parameterID);
				// barcode mode 'On program' needs a barcode in at least one program
				if(parameterID == 40 && i == 1 && !programTableModel.isAtLeastOneProgramBarcodeEntered())
				{
					logger.info("Rejected barcode mode 'On program', no program has a barcode entered");
					fireTableCellUpdated(row, col);
					return;
				}
				logger.info("Setting option parID,parName,value,actual_value: " + parameterID + "," + getParameterNameAtRow(row)
						+ "," + value + "," + i);
				program[0].setEntry(parameterID, i);
				if(parameterID == 18 && i != old)
				{
					programTableModel.refreshTorqueUnitProgramValues();
				}
				else if(parameterID == 62 && i != old)
				{
					programTableModel.resetModelComboBoxEditor();
					// T&A values differ between the modes
					if(!programTableModel.isAllTAModesOFF())
					{
						programTableModel.setTAmodesOFF();
					}
					if(i == 1)
					{
						programTableModel.resetCompensationProgramValuesForTorquePercMode();
					}
					else
					{
						programTableModel.resetDefaultTorqueNrAndSpeeds_AllPrograms();
						programTableModel.setShowTorqueOn_AllPrograms();
					}
				}
			}
		}
		catch(MissingResourceException | NumberFormatException e)
		{
			logger.error("Couldn't set option parID " + parameterID + " to text " + textValue, e);
		}
		fireTableCellUpdated(row, col);
		programTableModel.fireTableDataChanged();
	}
}
