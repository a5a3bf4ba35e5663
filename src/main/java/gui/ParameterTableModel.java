/*
 * Backs a Swing table with parameters as rows and eight programs as columns, converting between
 * each program's stored integers and the text, numbers and placeholders the table shows and
 * accepts. Rows follow the first program's parameter order with some internal IDs hidden, and each
 * cell reads or writes its Program by parameter ID. Static resource bundles, loaded once by the
 * first construction, supply names, text-to-number mappings and per-model speed and torque bounds.
 * Edits go through setValueAt, which validates the entry, updates dependent parameters and fires a
 * cell or whole-table change. Cell editors and tooltips apply the same mode and dependency rules.
 */
package gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import program.Program;
import program.ProgramPrinter;

public class ParameterTableModel extends AbstractTableModel
{
	private static Logger logger = LogManager.getLogger();

	/**
	 * Column 0 holds parameter names; columns 1 to 8 map to programs 0 to 7 through
	 * getProgramsIndex.
	 */
	final int COL_INDEX_NAMES = 0;
	final int COL_INDEX_BOUNDS = 9;
	
	/**
	 * Shared by every instance and filled once, by the first construction, in the protected
	 * constructor.
	 */
	protected static ResourceBundle parNames;
	protected static ResourceBundle parTextToNr;
	protected static ResourceBundle parIntBounds;
	protected static ResourceBundle parDoubleBounds;
	protected static ResourceBundle parSpeedBounds;
	protected static ResourceBundle parDefaultTorqueNrAndSpeeds;
	
	// index 0 stays null, bundles are loaded for models 1 to 11
	protected static ResourceBundle[] parUnitSpeedBounds;
	
	/**
	 * Program i is shown in column i + 1, and every program is read through the same row-to-ID
	 * list.
	 */
	protected Program[] program;
	/**
	 * Parameter ID shown in each row, in table order; built from the first program only, so all
	 * programs are expected to hold the same IDs.
	 */
	protected ArrayList<Integer> parameterIDs;
	
	/**
	 * Null until createCellEditorMgr runs; getParameterCellEditor and resetModelComboBoxEditor
	 * both use it.
	 */
	protected ParameterCellEditorMgr cellEditorMgr;

	public ParameterTableModel(Program[] toShow)
	{
		// Runs the protected constructor first so the static bundles are in place before anything
		// reads them.
		this();
		program = toShow;
		if(program == null)
		{
			logger.error("PTable constructed with null program");
		}
		else
		{
			// The row layout is derived from the first program alone.
			parameterIDs = getRowToIDCorrespondence(toShow[0]);
		}
	}

	protected ParameterTableModel()
	{
		try
		{
			// The per-model array serves as the loaded-once check; it is assigned only after the
			// shared bundles have loaded, so later constructions skip all loading.
			if(parUnitSpeedBounds == null)
			{
				parNames = ResourceBundle.getBundle("ParNamesBundle");
				parTextToNr= ResourceBundle.getBundle("ParTextToNrBundle");
				
				parIntBounds = ResourceBundle.getBundle("ParIntBoundsBundle");
				parDoubleBounds = ResourceBundle.getBundle("ParDoubleBoundsBundle");
				parSpeedBounds = ResourceBundle.getBundle("ParModelSpeedBoundsBundle");
				
				// Twelve slots so a model can be looked up by its enum ordinal; slot 0 gets no
				// bundle.
				parUnitSpeedBounds = new ResourceBundle[12];
				parUnitSpeedBounds[0] = null;
				parDefaultTorqueNrAndSpeeds = ResourceBundle.getBundle("ParDefaultTorqueNrAndSpeeds");
				
				for(int i = 1; i < 12;i++)
				{
					// Each bundle name is the model's enum name plus a fixed suffix; ordinals 1 to
					// 11 are exactly the models isModelCompatibleWithUnitMode accepts.
					String resFileName = Model.values()[i].toString() + "parUnitSpeedBoundsBundle";
					parUnitSpeedBounds[i] = ResourceBundle.getBundle(resFileName);
					logger.info("Loaded resource file: " + resFileName);
				}
			}
		}
		catch(MissingResourceException mre)
		{
			// A missing bundle is only logged; bundles loaded before it stay set.
			logger.error("Failed to load parameter properties bundle.", mre);
		}
	}
	
	protected Program[] getProgram() {
		return program;
	}

	public boolean wasEdited(int row, int col) {
		return false;
	}

	public void createCellEditorMgr() {
		cellEditorMgr = new ParameterCellEditorMgr(this);
	}
	
	/**
	 * Program columns start at 1, so column 3 reads program[2].
	 */
	protected int getProgramsIndex(int colIndex)
	{
		return colIndex - 1;
	}
	
	/**
	 * Column 0 is headed 'Parameter' and any other column n 'Program n', so headers count from 1
	 * like the columns.
	 */
	public String getColumnName(int columnIndex)
	{
		switch(columnIndex)
		{
		case COL_INDEX_NAMES:
			return "Parameter";
			
		default:
			return "Program " + columnIndex;
		}
	}
		
	/**
	 * Returns null, so the cell gets no editor, when its parameter does not apply under the
	 * current modes or the program's other values; otherwise asks cellEditorMgr, which must
	 * already have been created.
	 */
	public TableCellEditor getParameterCellEditor(int rowIndex, int colIndex)
	{
		int index = getProgramsIndex(colIndex);			
		int parID = getParameterIDAtRow(rowIndex);
		// disable particular parameter cell editors based on others
		switch(parID)
		{
		// Needs every program, not only this column's, to have a model usable in torque # mode.
		case 62:
			if(!AppManager.allProgramsHaveUnitCompatibleModelSelected())
			{
				return null;
			}
			break;

		// Mode 0 is torque # mode, where these percentage values display as 'N/A in # Mode'.
		case 74:
		case 98:
				if(AppManager.getUnitOrPercentageMode() == 0)
				{
					return null;
				}
				break;

		case 76:
			// Fast speed can only be edited once a time fast speed is set; setValueAt likewise
			// forces it to 0 otherwise.
			if(program[index].getParameterValue(78) == 0)
			{
				return null;
			}
			break;
			
		case 124:
			// Compensation can be edited only while show torque (126) is on, matching its '-----'
			// display.
			if(program[index].getParameterValue(126) == 0)
			{
				return null;
			}
			break;

		case 130:
		case 134:
			// Mode 1 is % mode, where torque # values display as 'N/A in % Mode'.
			if(AppManager.getUnitOrPercentageMode() == 1)
			{
				return null;
			}
			break;
			
		case 152:
		case 154:
		case 156:
		case 158:
			// Probes the display with value 0: five dashes mean not applicable in this T&A mode,
			// and the N/A texts mean the wrong torque mode. Six-dash no-bound values stay
			// editable. For example, in T&A mode 1 and % mode, 152 probes as 'MIN' and gets an
			// editor.
			if(getTaDisplayText(parID, colIndex, 0).equals("-----")
					|| getTaDisplayText(parID, colIndex, 0).equals("N/A in # Mode")
					|| getTaDisplayText(parID, colIndex, 0).equals("N/A in % Mode"))
			{
				return null;
			}
			break;
			
		case 164:
		case 166:
			// Torque time and angle fast speed are editable only in T&A mode 3; for any other mode
			// setValueAt also resets them to 0.
			if(getTaMode(colIndex) != 3)
			{
				return null;
			}
			break;
		
		default:
			// no parameter disabled
			break;
		}
		return cellEditorMgr.getParameterCellEditor(parID, index);
	}
	
	/**
	 * Walks the program with ProgramPrinter, appending each code and removing it again when it
	 * falls in a hidden range, so rows keep the printer's order minus those IDs. Hidden IDs
	 * include barcode entries 142 to 148, which the 140 row shows joined, and the stored torque
	 * bounds 136, 138, 160 and 162.
	 */
	private ArrayList<Integer> getRowToIDCorrespondence(Program toShow)
	{
		ArrayList<Integer> rtn = new ArrayList<Integer>(100);
		ProgramPrinter iterator = new ProgramPrinter(toShow);
		while(iterator.hasNext())
		{
			rtn.add(iterator.nextCodeOnly());
			int id = rtn.get(rtn.size() -1);
			// remove all rows that do not appear in the table
			if((id >= 64 && id <= 66)
					|| id == 132
					|| (id >= 142 && id <= 148)
					|| (id >= 116 && id <= 122)
					|| (id >= 136 && id <= 138)
					|| (id >= 160 && id <= 162))
			{
				rtn.remove(rtn.size() -1);
			}
		}

		return rtn;
	}
	/**
	 * The stored model number is used directly as a Model ordinal, so it must be a valid one.
	 */
	Model getModel(int programIndex)
	{
		return Model.values()[program[programIndex].getParameterValue(72)];
	}
	
	/**
	 * Only program columns are editable here; whether a cell actually gets an editor is decided
	 * separately by getParameterCellEditor.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex){
		if(isProgramColumn(columnIndex))
		{
			return isCellEditable(rowIndex);
		}
		else
		{
			return false;
		}
	}

	private boolean isCellEditable(int rowIndex) {
		return true;
	}

	public int getRowCount()
	{
		return parameterIDs.size();
	}

	/**
	 * One name column plus eight program columns, so the program array must hold at least eight
	 * entries.
	 */
	public int getColumnCount()
	{
		return 9;
	}

	public boolean isProgramColumn(int columnIndex)
	{
		if(columnIndex >= 1 && columnIndex <= 8)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Column 0 gives the row's name, program columns give the formatted value, and any other
	 * column logs an error and returns -1.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch(columnIndex)
		{
		case COL_INDEX_NAMES:
			return getValueAtNames(rowIndex);
			
		default:
			if(isProgramColumn(columnIndex))
			{
				return getValueAtParameters(rowIndex, columnIndex);
			}
			else
			{
				logger.error("Requested value for unhandled column. Row,Col: " + rowIndex + "," + columnIndex);
				return -1;
			}
		}
	}

	/**
	 * Converts the edited text of one program cell to its stored integer, keeps related parameters
	 * consistent, then fires a single-cell or whole-table change. A rejected value leaves the
	 * switch by break before setEntry, so the event redraws the old value. value must be non-null
	 * because its text is read at once.
	 */
	public void setValueAt(Object value, int row, int col) 
	{
		int index = getProgramsIndex(col);
		boolean updateWholeTable = false;
		int parameterID = getParameterIDAtRow(row);
		String textValue = value.toString();
		switch(parameterID)
		{
		// Model: the text maps to a model number, and a new model resets the three speeds to that
		// model's top speed. updateWholeTable is set after the try, so even a rejected or failed
		// model edit refreshes every cell.
		case 72:
			if(textValue == "NONE")
			{
				return;
			}
			try
			{
				// The text must match a parTextToNr key exactly; otherwise
				// MissingResourceException is caught below and nothing is stored.
				String tmpStr = parTextToNr.getString(textValue);
				Integer i = Integer.parseInt(tmpStr);
				// don't allow setting unit-incompatible models when in Torque # mode
				if(AppManager.getUnitOrPercentageMode() == 0
						&& !isModelCompatibleWithUnitMode(i))
				{
					logger.info("Rejected attempt to set incompatible model with Unit mode selected. "
							+ "row,col,parID,parName,value.class,value.toString,actual_value: " + row + ","
							+ col + "," + parameterID + "," +getParameterNameAtRow(row)+ ","
							+ value.getClass() + "," + value + "," + i);
					break;
				}
				else
				{	
					logger.info("Setting model. row,col,parID,parName,value.class,value.toString,actual_value: " + row + ","
								+ col + "," + parameterID + "," +getParameterNameAtRow(row)+ ","
								+ value.getClass() + "," + value + "," + i);
					program[index].setEntry(parameterID, i);
										
					// Speed bounds are 'min,max' in rpm, and speeds are stored in tens of rpm; for
					// example a max of 1800 stores 180 in 76, 82 and 90.
					String[] speedBounds = parSpeedBounds.getString(textValue).split(",");
					int upperBound = (int) Math.floor(Integer.parseInt(speedBounds[1]) / 10);
					program[index].setEntry(76, upperBound);
					program[index].setEntry(82, upperBound);
					program[index].setEntry(90, upperBound);
					// only set default torque # and speeds in # mode
					if(AppManager.getUnitOrPercentageMode() == 0)
					{
						// Replaces the speeds just set with the model's defaults and then clamps
						// the torque values to them.
						resetDefaultTorqueNrAndSpeeds(program[index], Model.values()[i]);
					}
				}
			}
			catch(MissingResourceException mre)
			{
				logger.error("Failed to find numerical value for model (or speeds, check exception): parID,text "
						+ parameterID + "," + textValue, mre);
			}
			catch(NumberFormatException nfe)
			{
				logger.error("Couldn't parse value of model (or problem parsing speed): parID " + parameterID + " for text " 
						+ textValue + " , check property file!", nfe);
			}
			catch(NullPointerException npe)
			{
				logger.error("NullPtExc: parID " + parameterID + " for text " 
						+ textValue + " , check property file!", npe);
			}
			
			updateWholeTable = true;
			break;

		// Time fast speed is entered in seconds with one decimal and stored in tenths: '2.5'
		// stores 25, while '0.2' gives 2 and is stored as 0, matching the tooltip range of off or
		// 0.3 to 10.0.
		case 78:
			updateWholeTable = true;

			try
			{
				Double dValue = Double.parseDouble(textValue);
				dValue = dValue * 10.0;
				// intValue truncates, so '2.57' stores 25.
				Integer iValue = dValue.intValue();
				// treat small values (e.g. 0.1 or 0.2) as zero
				if(iValue < 3)
				{
					iValue = 0;
				}
				logger.info("Setting value row,col,parID,parName,value.class,value.toString,actual_value: " + row + ","
					+ col + "," + parameterID + "," +getParameterNameAtRow(row)+ ","
					+ value.getClass() + "," + value + "," + iValue);
				program[index].setEntry(parameterID, iValue);
				
				// if setting Time Fast Speed to greater than 0, set Angle Fast Speed to 0
				if(iValue != 0)
				{
					updateWholeTable = true;
					logger.info("Resetting 166, because Time Fast Speed > 0");
					program[index].setEntry(166, 0);
				}
				
			}
			catch(NumberFormatException nfe)
			{
				logger.error("Couldn't parse value of brake time, setting to zero. for text " 
					+ textValue);
				// Any non-number, such as 'Off', switches time fast speed off.
				program[index].setEntry(78, 0);
			}
			break;

		// Decimal entries: torque-type IDs are scaled by the torque unit and all others are stored
		// in tenths, then rounded to the nearest integer, so '2.3' for 80 stores 23.
		case 80:
		case 84:
		case 86:
		case 88:
		case 92:
		case 94:
		case 100:
		case 112:
		case 114:
		case 124:
		case 130:
		case 134:
		case 158:
			try
			{
				Double dValue = Double.parseDouble(textValue);
				// convert torque-related values from decimal format to internal representation
				if(parameterID == 112
						|| parameterID == 114
						|| parameterID == 124
						|| parameterID == 130
						|| parameterID == 134
						|| parameterID == 158)
				{
					
					// Units 3 and 4 keep one decimal and other units two, so 12.5 in unit 3 and
					// 1.25 in unit 2 both store 125.
					switch(AppManager.getTorqueUnits())
					{
					case 3:
					case 4:
						dValue = dValue * 10.0;
						break;
					default:
						dValue = dValue * 100.0;
						break;
					}
										
					// compensation is stored relative to its zero value
					if(parameterID == 124)
					{
						// The zero offset depends on the unit only in torque # mode; % mode always
						// uses 5500. For example, -1.5 in unit 3 and # mode gives -15 + 4867 =
						// 4852, which getValueAtParameters shows again as -1.5.
						if(AppManager.getUnitOrPercentageMode() == 0)
						{
							switch(AppManager.getTorqueUnits())
							{
							case 3:
								dValue = dValue + 4867.0;
								break;
								
							case 4:
								dValue = dValue + 5608.0;
								break;
								
							default:
								dValue = dValue + 5500.0;
								break;
							}
							
						}
						else
						{
							dValue = dValue + 5500.0;
						}
						
					}
					
					// Changing torque # in T&A modes 1 or 4 resets the T&A starting torque to its
					// minimum; that helper reads only model and speed, so running it before 130 is
					// stored gives the same result.
					if(parameterID == 130
							&& (getTaMode(col) == 1
							|| getTaMode(col) == 4))
					{
						refreshStartingTAtorque(program[index]);
						updateWholeTable = true;
					}
				}
				else
				{
					dValue = dValue * 10.0;							
				}
				Integer iValue = (int) Math.round(dValue);
				logger.info("Setting value row,col,parID,parName,value.class,value.toString,actual_value: " + row + ","
						+ col + "," + parameterID + "," +getParameterNameAtRow(row)+ ","
						+ value.getClass() + "," + value + "," + iValue);
				
				// do not allow min time >= max time
				if(parameterID == 86)
				{
					// A max time of 0 means no maximum, so any min time is accepted then.
					if(iValue >= program[index].getParameterValue(88)
							&& program[index].getParameterValue(88) != 0)
					{
						logger.info("min time >= max time, discarding change");
						break;
					}
				}
				// max time = 0 means 'off', so it can be set regardless of min time
				else if(parameterID == 88)
				{
					if(iValue == 0)
					{
						logger.info("setting max time to zero (off)");
					}
					else if(iValue <= program[index].getParameterValue(86))
					{
						logger.info("max time <= min time, discarding change");
						break;
					}
				}

				// Min and max torque must stay strictly apart; equal values are rejected from
				// either side.
				if(parameterID == 112)
				{
					if(iValue >= program[index].getParameterValue(114))
					{
						logger.info("min torque >= max torque, discarding change");
						break;
					}
				}
				else if(parameterID == 114)
				{
					if(iValue <= program[index].getParameterValue(112))
					{
						logger.info("max torque <= min torque, discarding change");
						break;
					}
				}
				else if(parameterID == 94)
				{
					// PV torque time and PV torque angle (164) exclude each other: setting one
					// nonzero clears the other, and the default branch does the reverse.
					if(iValue != 0)
					{
						updateWholeTable = true;
						logger.info("Resetting 164, because PV Torque Time > 0");
						program[index].setEntry(164, 0);
					}
				}
				program[index].setEntry(parameterID, iValue);
			}
			catch(NumberFormatException nfe)
			{
				// These are the IDs shown as 'Off' at 0, so typing any non-number switches them
				// off; other IDs keep their old value and only log.
				switch(parameterID)
				{
				case 84:
				case 88:
				case 92:
				case 94:
				case 100:
					// a non-number sets these parameters to zero
					logger.debug("Couldn't parse value of " + parameterID + " for text "
							+ textValue +  " setting to 0");
					program[index].setEntry(parameterID, 0);
					break;
					
				default:
					logger.error("Couldn't parse value of parID " + parameterID + " for text " 
						+ textValue + " to double or integer", nfe);
				}
			}
			break;

		// Choice parameters: the text maps through parTextToNr to the stored number, the same
		// number used to index the ComboBoxLists arrays for display.
		case 96:
		case 102:
		case 104:
		case 106:
		case 108:
		case 110:
		case 126:
		case 128:
		case 150:
			try
			{
				Integer i = Integer.parseInt(parTextToNr.getString(textValue));
				logger.info("Setting value row,col,parID,parName,value.class,value.toString,actual_value: " + row + ","
						+ col + "," + parameterID + "," +getParameterNameAtRow(row)+ ","
						+ value.getClass() + "," + value + "," + i);

				program[index].setEntry(parameterID, i);
				
				// Toggling show torque resets compensation 124 to the zero value for the current
				// unit and mode, the same offsets used when compensation is entered.
				if(parameterID == 126)
				{
					updateWholeTable = true;
					if(AppManager.getUnitOrPercentageMode() == 0)
					{						
						switch(AppManager.getTorqueUnits())
						{
						case 3:
							program[index].setEntry(124, 4867);
							break;
							
						case 4:
							program[index].setEntry(124, 5608);
							break;
							
						default:
							program[index].setEntry(124, 5500);
							break;
						}
					}
					else // if in % mode
					{
						program[index].setEntry(124, 5500);
					}
				}
				else if(parameterID >= 150 && parameterID <= 158)
				{
					// A T&A value change can alter the text of the other T&A cells, so the whole
					// table is refreshed.
					updateWholeTable = true;
				}
				if(parameterID == 150)
				{
					// T&A torque time and angle fast speed are only used in T/lv mode
					if(i != 3)
					{
						logger.info("Resetting 164, 166, because TA mode not T/lv");
						program[index].setEntry(164, 0);
						program[index].setEntry(166, 0);
					}
					
					// Each T&A mode writes preset values. 101 and 61111 are the values
					// getTaDisplayText shows as six dashes. In # mode, modes 1 and 4 take the
					// starting torque (158) from the speed bounds instead of a preset.
					switch(i)
					{
					case 0:
						logger.info("Resetting 152, 154, 156, 158 because TA mode OFF");
						program[index].setEntry(152, 101);
						program[index].setEntry(154, 61111);
						program[index].setEntry(156, 61111);
						program[index].setEntry(158, 120);
						break;
						
					case 1:
						program[index].setEntry(152, 0);
						program[index].setEntry(154, 0);
						program[index].setEntry(156, 9720);
						if(AppManager.getUnitOrPercentageMode() == 0)
						{
							refreshStartingTAtorque(program[index]);
						}
						break;
						
					case 2:
					case 3:
						program[index].setEntry(152, 101);
						program[index].setEntry(154, 0);
						program[index].setEntry(156, 9720);
						program[index].setEntry(158, 120);
						break;

					case 4:
						program[index].setEntry(152, 0);
						program[index].setEntry(154, 61111);
						program[index].setEntry(156, 180);
						if(AppManager.getUnitOrPercentageMode() == 0)
						{
							refreshStartingTAtorque(program[index]);
						}
						break;
						
					case 5:
					case 6:
						program[index].setEntry(152, 101);
						program[index].setEntry(154, 61111);
						program[index].setEntry(156, 180);
						program[index].setEntry(158, 120);
						break;

					default:
						break;
					}
					
				}
			}
			catch(MissingResourceException mre)
			{
				logger.error("Failed to find numerical value for parID,text " + parameterID + "," + textValue, mre);
			}
			catch(NumberFormatException nfe)
			{
				logger.error("Couldn't parse value of parID " + parameterID + " for text " 
						+ textValue + " , check property file!", nfe);
			}
			break;
		case 140:

			// The barcode is parsed into four 4-digit groups plus a length, stored in 140, 142,
			// 144, 146 and 148. Invalid text, or text another program already shows, stores five
			// zeros, which reads back as an empty barcode.
			Integer[] barcodeNrs = parseBarcode(textValue);
			// a barcode already used by another program is reset
			for(int i = 0; i < 8; i++)
			{
				if(i != index && textValue.equals(getBarcodeText(i)))
				{
					Arrays.fill(barcodeNrs, 0);
				}
			}
			for(int i = 0; i < 5; i++)
			{
				program[index].setEntry(140 + i*2, barcodeNrs[i]);
			}
			
			break;
		// Plain integer entries, including the angles, the speeds and the remaining T&A values.
		default:
			try
			{
				Integer i = Integer.parseInt(textValue);
				// do not allow min angle >= max angle, 61111 means no bound
				if(parameterID == 154)
				{
					// A max angle of 61111 means no bound, so any min is accepted; otherwise min
					// 200 against max 180 is discarded.
					int maxAngle = program[index].getParameterValue(156);
					if(maxAngle != 61111 && i >= maxAngle)
					{
						logger.info("min angle >= max angle, discard change");
						break;
					}
				}
				else if(parameterID == 156)
				{
					int minAngle = program[index].getParameterValue(154);
					if(minAngle != 61111 && i <= minAngle)
					{
						logger.info("max angle <= min angle, discard change");
						break;
					}
				}
				// speeds are stored divided by 10
				if(parameterID == 82
						|| parameterID == 90
						|| parameterID == 76)
				{
					// i/10 is integer division before rounding, so 1234 rpm stores 123 and reads
					// back as 1230.
					i = Math.round(i/10);
				}
				if(parameterID == 76)
				{
					// fast speed is only used with a time fast speed, and must be >= final speed
					if(program[index].getParameterValue(78) == 0)
					{
						logger.info("Discarding RPM fast speed because time fast speed is 0.");
						program[index].setEntry(76, 0);
						break;
					}
					else if(i < program[index].getParameterValue(82))
					{
						// The comparison uses stored tens of rpm, so a fast speed of 1500 against
						// a final speed of 1600 (150 < 160) is discarded.
						logger.info("fast speed < final speed, discarding change");
						break;
					}

				}

				logger.info("Setting value row,col,parID,parName,value.class,value.toString,actual_value: " + row + ","
						+ col + "," + parameterID + "," +getParameterNameAtRow(row)+ ","
						+ value.getClass() + "," + value + "," + i);
				program[index].setEntry(parameterID, i);
				
				if(parameterID == 164)
				{
					if(i != 0)
					{
						updateWholeTable = true;
						logger.info("Resetting 94, because PV Torque Angle > 0");
						program[index].setEntry(94, 0);
					}
				}
				else if(parameterID == 166)
				{
					// Angle fast speed and time fast speed (78) exclude each other, mirroring the
					// case for 78.
					if(i != 0)
					{
						updateWholeTable = true;
						logger.info("Resetting 78, because Angle Fast Speed > 0");
						program[index].setEntry(78, 0);
					}
				}
				
				// in torque # mode a new speed changes the torque bounds, so torque values
				// are brought back within the new bounds
				if(parameterID == 82 || parameterID == 90)
				{
					if(AppManager.getUnitOrPercentageMode() == 0)
					{
						updateWholeTable = true;
						refreshTorqueUnitProgramValues_SingleProgram(program[index]);
					}
				}
				
			}
			catch(MissingResourceException mre)
			{
				logger.error("Failed to find numerical value for parID,text " + parameterID + "," + textValue, mre);
			}
			catch(NumberFormatException nfe)
			{
				logger.error("Couldn't parse value of parID " + parameterID + " for text " 
						+ textValue + " , check property file!", nfe);
			}
			break;
		}
		// some changes also modify other cells, so the whole table is updated then
		if(updateWholeTable)
		{
			fireTableDataChanged();	
		}
		else{
			fireTableCellUpdated(row, col);
		}
	}
	
	/**
	 * Reset torque #, reverse torque # and speeds to the defaults of the given model;
	 * a NONE model is replaced by PLUTO10
	 */
	public void resetDefaultTorqueNrAndSpeeds(Program p, Model m)
	{
		if(m.toString() == "NONE")
		{
			logger.info("Model was NONE for program " + p.getProgramNumber()
					+ ", resetting to default model PLUTO10");
			p.setEntry(72, Model.PLUTO10.ordinal());
			// used for setting default torque & speeds below
			m = Model.PLUTO10;
		}
		try
		{
			// The value for each model name is a comma list of final speed in rpm, torque #,
			// reverse speed in rpm and reverse torque #; speeds are divided by 10, so '1500'
			// stores 150 in both 76 and 82.
			String[] speedsAndTorques = parDefaultTorqueNrAndSpeeds.getString(m.toString()).split(",");
			p.setEntry(76, Integer.parseInt(speedsAndTorques[0])/10);
			p.setEntry(82, Integer.parseInt(speedsAndTorques[0])/10);
			p.setEntry(130, Integer.parseInt(speedsAndTorques[1]));
			p.setEntry(90, Integer.parseInt(speedsAndTorques[2])/10);
			p.setEntry(134, Integer.parseInt(speedsAndTorques[3]));
			// Clamping afterwards also stores the bounds and the compensation zero value for the
			// current unit.
			refreshTorqueUnitProgramValues_SingleProgram(p);
		}
		catch(Exception ex)
		{
			// Any failure, such as a missing key or a short list, is only logged; entries set
			// before it keep their new values.
			logger.error("Error setting default torque # and speeds: ", ex);
		}
		
	}

	/**
	 * Set default torque # and screwdriver speeds for all programs,
	 * based on model selection for each
	 */
	public void resetDefaultTorqueNrAndSpeeds_AllPrograms() 
	{
		// Each program's own stored model picks its defaults.
		for(Program p: program)
		{
			resetDefaultTorqueNrAndSpeeds(p, Model.values()[p.getParameterValue(72)]);
		}		
	}
	
	/**
	 * Checks that the barcode holds 1 to 16 digits only and splits it into numbers
	 * @param textValue
	 * @return Integer[] containing the barcode's first four 4-digit groups (padded on the right
	 * with zeroes), followed by the barcode length in digits; all zeros if the barcode is invalid
	 */
	public static Integer[] parseBarcode(String textValue)
	{
		// Only text of 1 to 16 digits is accepted. Anything else, including an empty string,
		// returns five zeros.
		Integer[] rtn = new Integer[5];
		Arrays.fill(rtn, 0);
		Pattern barcodePattern = Pattern.compile("([0-9]{1,16})");
		Matcher m = barcodePattern.matcher(textValue);
		if(!m.matches())
		{
			logger.error("Barcode didn't match pattern, returning all zeros.    "
					+ textValue);
			return rtn;
		}
		
		// The length is taken before padding. For '12345' it is 5; padding gives
		// '12345000000000000', the groups parse to 1234, 5000, 0 and 0, and getBarcodeText
		// rebuilds '12345' by zero-padding each group to four digits and cutting to the length.
		rtn[4] = textValue.length();
		// pad with zeroes on the right
		while(textValue.length() <= 16)
		{
			textValue = textValue + "0";
		}
		String[] splitBarcode = new String[4];
		// Only the first 16 padded characters are used, so a 16-digit code fills all four groups.
		for(int i = 0; i < 4; ++i)
		{
			splitBarcode[i] = textValue.substring(i * 4, i * 4 + 4);
			rtn[i] = Integer.parseInt(splitBarcode[i]);
		}
		return rtn;
	}
	
	public int getParameterIDAtRow(int rowIndex)
	{
		return parameterIDs.get(rowIndex);
	}
	public String getParameterNameAtRow(int rowIndex)
	{
		return (String)getValueAtNames(rowIndex);
	}
	
	/**
	 * Returns the name with a leading space; falls back to the ID text when the bundle has no name
	 * for it, and to 'not found' when the ID lookup throws a NullPointerException.
	 */
	protected Object getValueAtNames(int rowIndex) 
	{
		String parId = "not found";
		try
		{
			parId = Integer.toString(getParameterIDAtRow(rowIndex));
			// names are prefixed with a space
			return " " + parNames.getString(parId);
		}
		catch(NullPointerException npe)
		{
			logger.error("Could not find parameter id for row " + rowIndex, npe);
		}
		catch(MissingResourceException mre)
		{
			logger.info("Could not find name for parameter id " + parId + ". OK if it's a hidden parameter.");
		}
		
		return parId;
	}

	/**
	 * Formats one stored value by parameter ID. 'Off', 'MIN', 'MAX', the N/A texts and dashes
	 * replace special values. Scaled numbers come back as Double, choice values as their
	 * ComboBoxLists text, and unlisted IDs as the raw Integer.
	 */
	protected Object getValueAtParameters(int rowIndex, int column)
	{			
		int index = getProgramsIndex(column);
		
		int parameterID = getParameterIDAtRow(rowIndex);
		Integer value = program[index].getParameterValue(parameterID);
		switch(parameterID)
		{
		case 72:
			// Returns the Model constant for the stored ordinal rather than a number.
			return getModel(index);
		case 74:
		case 98:
			if(AppManager.getUnitOrPercentageMode() == 0)
			{
				return "N/A in # Mode";
			}
			// Only 0 and 100 get names; values in between are shown as stored.
			if(value == 0)
			{
				return "MIN";
			}
			if(value == 100)
			{
				return "MAX";
			}
			break;
			
		case 76:
			// Fast speed shows 'Off' unless time fast speed (78) or angle fast speed (166) is set.
			if(program[index].getParameterValue(78) == 0
					&& program[index].getParameterValue(166) == 0)
			{
				return "Off";
			}
			// fall through, speeds are stored divided by 10
		case 82:
		case 90:
			// Stored in tens of rpm, so 150 shows 1500.
			return value * 10;
			
		case 78:
		case 88:
			if(value == 0)
			{
				return "Off";
			}
			// Stored in tenths, so 25 shows 2.5.
			return value.doubleValue()/10.0;
			
		case 84: 
		case 92: 
		case 94: 
		case 100:
			// value 0 means parameter 'off'
			if(value == 0)
			{
				return "Off";
			}
			// fall through
		case 80:
		case 86:
			return value.doubleValue()/10.0;
		
		case 96:
			// Stored choice values index the ComboBoxLists arrays directly, so they must lie
			// within each array.
			return ComboBoxLists.sensoRotazione[value].toString();
			
		case 102:
		case 104:
		case 108:
		case 110:
		case 126:
			return ComboBoxLists.onOff[value].toString();
			
		case 106:
			return ComboBoxLists.tipoReset[value].toString();
			
		case 112:
		case 114:
		{
			// For units 3 and 4, value/100 is multiplied by 100, rounded and divided by 10, so 125
			// shows 12.5; other units round to two decimals, so 125 shows 1.25.
			Double torqueMinMax = value.doubleValue() / 100.0;
			switch(AppManager.getTorqueUnits())
			{
			case 3:
			case 4:
				return Math.round(torqueMinMax * 10.0 * 10.0) / 10.0;
				
			default:
				return Math.round(torqueMinMax * 100.0) / 100.0;
			}
		}
		
		case 116:
		case 118:
		case 120:
		case 122:
			// These hidden IDs show dashes while show torque is off.
			if(program[index].getParameterValue(126) == 0)
			{
				return "-----";
			}
			break;
			
		case 124:
		{
			// no compensation is shown if 'show torque' is off
			if(program[index].getParameterValue(126) == 0)
			{
				return "-----";
			}
			int units = AppManager.getTorqueUnits();
			Double compensation;
			// compensation is stored relative to its zero value
			if(AppManager.getUnitOrPercentageMode() == 0)
			{
				// Subtracts the zero value setValueAt added; for example, 5625 in % mode shows
				// 1.25 in unit 2.
				if(units == 3)
				{
					compensation = (value.doubleValue() - 4867.0) / 100.0;
				}
				else if(units == 4)
				{
					compensation = (value.doubleValue() - 5608.0) / 100.0;
				}
				else
				{
					compensation = (value.doubleValue() - 5500.0) / 100.0;
				}
			}
			else
			{
				compensation = (value.doubleValue() - 5500.0) / 100.0;
			}
			// round to appropriate number of decimal places
			switch(units)
			{
			// Units 3 and 4 end with one decimal, so a stored offset of -15 (-0.15) shows -1.5.
			case 3:
			case 4:
				compensation = Math.round(compensation * 10.0 * 10.0) / 10.0;
				break;
			default:
				compensation = Math.round(compensation * 100.0) / 100.0;
				break;
			}
			return compensation;
		}
		
		case 128:
			return ComboBoxLists.serialPrint[value].toString();
			
		case 130:
		case 134:
		{
			// % mode hides numeric torque; otherwise the scaling matches 112 and 114.
			if(AppManager.getUnitOrPercentageMode() == 1)
			{
				return "N/A in % Mode";
			}
			Double torqueUnit = value.doubleValue() / 100.0;
			// set displayed value decimal places
			switch(AppManager.getTorqueUnits())
			{
			case 3:
			case 4:
				return Math.round(torqueUnit * 10.0 * 10.0) / 10.0;

			default:
				return Math.round(torqueUnit * 100.0) / 100.0;
			}
		}
			
		case 140:
			return getBarcodeText(index);
			
		case 150:
			return ComboBoxLists.taMode[value].toString();
			
		case 152:
		case 154:
		case 156:
		case 158:
			// T&A cells depend on the program's T&A mode, read from this same column.
			return getTaDisplayText(parameterID, column, value);
		case 164:
		case 166:
			if(value == 0)
			{
				return "Off";
			}
			break;
		default:
			break;
		}
		return value;
	}
	
	/**
	 * Writes the same values as choosing T&A mode 0 in setValueAt, for every program, but leaves
	 * 164 and 166 untouched and fires no table event.
	 */
	public void setTAmodesOFF() 
	{
		for(Program p : program)
		{
			p.setEntry(150, 0);
			p.setEntry(152, 101);
			p.setEntry(154, 61111);
			p.setEntry(156, 61111);
			p.setEntry(158, 120);
		}
	}

	/**
	 * Picks the text for T&A parameters 152 to 158 from the column's T&A mode. Five dashes mean
	 * not applicable in that mode; six dashes mark a stored no-bound value (101 for 152, 61111 for
	 * the angles). Numbers come back as stored, except 158, which is scaled like torque #.
	 * getParameterCellEditor and getToolTipText call this with value 0 and match only the
	 * five-dash form.
	 */
	private Object getTaDisplayText(int parameterID, int column, int value)
	{
		switch(getTaMode(column))
		{
		case 0:
			return "-----";
		case 1:
			// Mode 1: all four parameters apply.
			switch(parameterID)
			{
			case 152:
				if(value == 101)
				{
					return "------";
				}
				if(AppManager.getUnitOrPercentageMode() == 0)
				{
					return "N/A in # Mode";
				}
				if(value == 0)
				{
					return "MIN";
				}
				if(value == 100)
				{
					return "MAX";
				}
				// fall through
			case 154:
				if(value == 61111)
				{
					return "------";
				}
				// fall through
			case 156:
				if(value == 61111)
				{
					return "------";
				}
				break;
				
			case 158:
			{
				if(AppManager.getUnitOrPercentageMode() == 1)
				{
					return "N/A in % Mode";
				}
				// Same torque scaling as the torque # display: one decimal for units 3 and 4, two
				// otherwise.
				Double torqueUnit = value / 100.0;
				switch(AppManager.getTorqueUnits())
				{
				case 3:
				case 4:
					return Math.round(torqueUnit * 10.0 * 10.0) / 10.0;
				default:
					return Math.round(torqueUnit * 100.0) / 100.0;
				}
			}
			default:
				break;
			}	
			return value;
		// Modes 2 and 3: only the two angles apply.
		case 2:
		case 3:
			switch(parameterID)
			{
			case 152:
			case 158:
				return "-----";
				
			case 154:
				if(value == 61111)
				{
					return "------";
				}
				// fall through
			case 156:
				if(value == 61111)
				{
					return "------";
				}
				break;
				
			default:
				break;
			}
			return value;
			
		// Mode 4: the min angle 154 does not apply.
		case 4:
			switch(parameterID)
			{
			case 152:
				if(AppManager.getUnitOrPercentageMode() == 0)
				{
					return "N/A in # Mode";
				}
				if(value == 0)
				{
					return "MIN";
				}
				if(value == 100)
				{
					return "MAX";
				}
				// fall through
			case 156:
				if(value == 61111)
				{
					return "------";
				}
				break;
				
			case 154:
				return "-----";
				
			case 158:
			{
				if(AppManager.getUnitOrPercentageMode() == 1)
				{
					return "N/A in % Mode";
				}
				Double torqueUnit = value / 100.0;
				switch(AppManager.getTorqueUnits())
				{
				case 3:
				case 4:
					return Math.round(torqueUnit * 10.0 * 10.0) / 10.0;
				default:
					return Math.round(torqueUnit * 100.0) / 100.0;
				}
			}
				
			default:
				break;
			}
			return value;
		// Modes 5 and 6: only the max angle 156 applies.
		case 5:
		case 6:
			switch(parameterID)
			{
			case 152:
			case 158:
				return "-----";
				
			case 154:
				return "-----";

			case 156:
				if(value == 61111)
				{
						return "------";
				}
				break;
				
			default:
				break;
			}
			return value;
		// Any other mode value shows the number as stored.
		default:
			return value;
		}

	}

	private int getTaMode(int column) 
	{
		int index = getProgramsIndex(column);
		return program[index].getParameterValue(150);
	}

	private String getBarcodeText(int programIndex)
	{
		return getBarcodeText(programIndex, 140);
	}

	/**
	 * Reads a barcode stored as four groups from firstID on, with its length after them, such as
	 * the program barcode in 140 to 148 or the sequence barcode in 46 to 54.
	 */
	protected String getBarcodeText(int programIndex, int firstID)
	{
		// Each group is left-padded to four digits, so 12 becomes '0012'. The 16 digits are then
		// cut to the length stored at firstID + 8, so a length of 0 gives an empty string.
		Integer[] barcodeNr = new Integer[4];
		Arrays.fill(barcodeNr, 0);
		String[] barcodes = new String[4];
		Arrays.fill(barcodes,"");
		for(int i = 0; i < 4; i++)
		{
			barcodeNr[i] = program[programIndex].getParameterValue(firstID
					+ 2*i);
			barcodes[i] = barcodeNr[i].toString();
			while(barcodes[i].length() < 4)
			{
				barcodes[i] = "0" + barcodes[i];
			}
		}
		String barcode = "";
		for(String code : barcodes)
		{
			barcode = barcode.concat(code);
		}

		int barcodeLength = program[programIndex].getParameterValue(firstID + 8);

		barcode = barcode.substring(0, barcodeLength);

		return barcode;

	}

	/**
	 * Builds a hint for each parameter: a fixed text, a mode notice, or a 'range: a to b' line.
	 * Torque # parameters take their range from the model's bounds at the current speed. Others
	 * take it from the int or double bounds bundles, narrowed by the related min or max parameter.
	 * Returns null for non-program columns and an empty string when no bounds exist.
	 */
	public String getToolTipText(int rowIndex, int colIndex)
	{
		if(!isProgramColumn(colIndex))
		{
			return null;
		}
		int parID = getParameterIDAtRow(rowIndex);
		String toAdd = "";
		switch(parID)
		{
		case 72:
			return "<html>" + "Note: in order to get the correct speed and torque bounds for each program in EDU EXPAND,<br>you must select the correct screwdriver model, even with 'Automatic Detect' option set to 'Auto'"
					+ "<br>" + "<br>" + "The following models can only be selected if 'Torque mode: %' is selected:<br>"
					+ "PLUTO15A<br>" + "PLUTO20A<br>" + "PLUTO30A<br>" + "PLUTO45A<br>" + "PLUTO70A" + "</html>";
			
		case 74:
				return "range: 0(MIN) to 100(MAX)";
				
		case 78:
			return "<html>off, or 0.3 to 10.0</html>";
		
		case 116:
		case 118:
		case 120:
		case 122:
			return null;
		
		case 124:
		case 130:
		case 134:
		{
			// In % mode, compensation gets a fixed range per unit, and torque # only a hint to
			// switch modes.
			if(AppManager.getUnitOrPercentageMode() == 1)
			{
				if(parID == 124)
				{
					String range = "";
					switch(AppManager.getTorqueUnits())
					{
					case 2:
						range = "-55.00 to 55.00 Nm";
						break;
						
					case 3:
						range = "-486.7 to 486.7 lbf.in";
						break;
						
					case 4:
						range = "-560.8 to 560.8 kgf.cm";
						break;
						
					default:
						break;
					}
					return "<html>" + "range: " + range + "<br>" + "Editable if 'Show Torque' setting is ON"
							+ "<br>" + "<u><b>warning</u></b><br>modifying these settings can cause the torque displayed to be incorrect." + "<br>"
							+ "Note: using 'load from unit' will copy the calibration and compensation<br>" 
							+ "settings currently found on the connected unit.<br>"
							+ "This is useful for making exact copies of all control unit settings.<br>"
							+ "Otherwise, factory default values will be used."
							+ "</html>";
				}
				return "<html>To set numerical value for target torque, select<br>'#' mode for 'Torque mode' in options table</html>";
			}
			// The stored model number indexes parUnitSpeedBounds directly; 0 is treated as no
			// model chosen.
			int temp_model = program[getProgramsIndex(colIndex)].getParameterValue(72);
			if(temp_model == 0)
				{
					return "Select a screwdriver model first";
				}
			double current_torque = program[getProgramsIndex(colIndex)].getParameterValue(130);
			int temp_speed = -1;
			// torque bounds depend on the model and the current speed setting
			if(parID == 130 || parID == 124)
			{
				// Bounds bundles are keyed by speed in rpm, so the stored tens are multiplied by
				// 10; a speed with no key throws, and the tooltip becomes null.
				temp_speed = program[getProgramsIndex(colIndex)].getParameterValue(82)*10;
			}
			else if(parID == 134)
			{
				temp_speed = program[getProgramsIndex(colIndex)].getParameterValue(90)*10;
			}
			try
			{
				String[] speedTorqueBounds = parUnitSpeedBounds[temp_model].getString(String.valueOf(temp_speed)).split(",");
				double minT = Integer.parseInt(speedTorqueBounds[0]);
				double maxT = Integer.parseInt(speedTorqueBounds[1]);
				// convert and round depending on unit
				String extra_zero_Nm = "";
				// Unit 2 divides the bounds by 100 to two decimals and appends '0', so 150 shows
				// as '1.50'; units 3 and 4 convert with fixed factors to one decimal.
				switch(AppManager.getTorqueUnits())
				{
				case 2:
					extra_zero_Nm = "0";
					minT = Math.round(minT / 100.0 * 100.0) / 100.0;
					maxT = Math.round(maxT / 100.0 * 100.0) / 100.0;
					current_torque = Math.round(current_torque / 100.0 * 100.0) / 100.0;
					break;
				case 3:
					minT = Math.round(1.0 + minT * 0.0885075 * 10.0) / 10.0;
					maxT = Math.round(maxT * 0.0885075 * 10.0) / 10.0;
					current_torque = Math.round(current_torque / 10.0 * 10.0) / 10.0;
					break;
				case 4:
					minT = Math.round(1.0 + minT * 0.101972 * 10.0) / 10.0;
					maxT = Math.round(maxT * 0.101972 * 10.0) / 10.0;
					current_torque = Math.round(current_torque / 10.0 * 10.0) / 10.0;
					break;
				default:
					break;
				}
				
				// Unit codes start at 2, so unit 2 reads the first ComboBoxLists.units entry.
				String units = " " + ComboBoxLists.units[AppManager.getTorqueUnits() - 2].toString();
				if(parID == 130 && (getTaMode(colIndex) == 1 || getTaMode(colIndex) == 4))
				{
					return "<html>With a final speed of " + temp_speed + "rpm:<br>" + "Min torque is " + minT + extra_zero_Nm + units + "<br>" + "Max torque is " + maxT + extra_zero_Nm + units + "<br>"
							+ "Increase/decrease speed to change torque bounds<br>"
							+ "Note: changing 'Torque #' resets 'T&A Starting Torque #'</html>";
				}
				if(parID == 130)
				{
					return "<html>With a final speed of " + temp_speed + "rpm:<br>" + "Min torque is " + minT + extra_zero_Nm + units + "<br>" + "Max torque is " + maxT + extra_zero_Nm + units + "<br>"
							+ "Increase/decrease speed to change torque bounds</html>";
				}
				if(parID == 134)
				{
					return "<html>With a reverse speed of " + temp_speed + "rpm:<br>" + "Min rev torque is " + minT + extra_zero_Nm + units + "<br>" + "Max rev torque is " + maxT + extra_zero_Nm + units + "<br>"
							+ "Increase/decrease speed to change torque bounds</html>";
				}
				if(parID == 124)
				{
					// The range is each bound minus the current torque #, rounded to one decimal.
					String compensation_range = String.valueOf(Math.round((minT - current_torque)*10.0)/10.0) + extra_zero_Nm + units + " to " + Math.round((maxT - current_torque)*10.0)/10.0 + extra_zero_Nm + units;
					return "<html>" + "Range: " + compensation_range + "<br>" + "Editable if 'Show Torque' setting is ON"
							+ "<br>" + "<u><b>warning</u></b><br>"
							+ "this offset is added to the 'torque #' parameter and affects<br>"
							+ "the actual target torque applied, not just the display value" + "</html>";
				}
				logger.error("Error generating tooltip text for parameter ID: " + parID);
				return null;
			}
			catch(Exception e)
			{
				logger.error("Could not find torque bounds for speed: speed, model, resfile: " + temp_speed + "," + temp_model + "," + parUnitSpeedBounds[temp_model].toString(), e);
				return null;
			}
		}
			
		case 126:
			return "<html>On/off to display the calculated torque result on the main screen.<br>" + 
				"Note: using 'load from unit' will copy the calibration and compensation<br>" 
				+ "settings currently found on the connected unit.<br>"
				+ "This is useful for making exact copies of all control unit settings.</html>";
			
		case 140:
			return "<html>up to 16 digits<br>0-9 digits only<br>enables use with Barcode Mode 'On program'<br>" + 
			"barcode must be different for each program</html>";
			
		case 150:
			return "<html>refer to manual for T&A modes<br>EDU TOP/<b>TA</b> models only</html>";
			
		case 152:
			// When the probe shows 'N/A in # Mode' there is no tooltip; other texts fall through
			// to the not-applicable check.
			if(getTaDisplayText(parID,colIndex,0).equals("N/A in # Mode"))
			{
				return null;
			}
			// fall through
		case 154:
		case 156:
			if(getTaDisplayText(parID, colIndex, 0).equals("-----"))
			{
				return "not applicable to this T&A mode";
			}
			break;
		case 164:
		case 166: 
			if(getTaMode(colIndex)!=3)
			{
				return "only available with T&A mode Torque/lever";
			}
			break;
		case 158:
		{
			if(getTaDisplayText(parID, colIndex, 0).equals("-----"))
			{
				return "not applicable to this T&A mode";
			}
			if(AppManager.getUnitOrPercentageMode() == 1)
		    {
				return "<html>To set numerical value for T&A torque, select<br>'#' mode from 'Torque mode' in options table</html>";
		    }
			int temp_speed = program[getProgramsIndex(colIndex)].getParameterValue(82)*10;
			int temp_model = program[getProgramsIndex(colIndex)].getParameterValue(72);
			if(temp_model == 0)
				{
					return "Select a screwdriver model first";
				}
			try
			{
				String[] speedTorqueBounds = parUnitSpeedBounds[temp_model].getString(String.valueOf(temp_speed)).split(",");
				double minT = Integer.parseInt(speedTorqueBounds[0]);
				// The upper T&A bound is the program's current torque #, not a bundle value.
				double maxT = program[getProgramsIndex(colIndex)].getParameterValue(130);
				// convert and round depending on unit
				String extra_zero_Nm = "";
				switch(AppManager.getTorqueUnits())
				{
				case 2:
					extra_zero_Nm = "0";
					minT = Math.round(minT / 100.0 * 100.0) / 100.0;
					maxT = Math.round(maxT / 100.0 * 100.0) / 100.0;
					break;
				case 3:
					minT = Math.round(1.0 + minT * 0.0885075 * 10.0) / 10.0;
					maxT = Math.round(maxT / 10.0 * 10.0) / 10.0;
					break;
				case 4:
					minT = Math.round(1.0 + minT * 0.101972 * 10.0) / 10.0;
					maxT = Math.round(maxT / 10.0 * 10.0) / 10.0;
					break;
				default:
					break;
				}
				
				String units = " " + ComboBoxLists.units[AppManager.getTorqueUnits() - 2].toString();

				return "<html>" + "With a final speed of " + temp_speed + "rpm:<br>" + "Min T/A torque is " + minT + extra_zero_Nm + units + "<br>" 
						+ "Max T/A torque is current target torque (" + maxT + extra_zero_Nm + units + ")<br>"
						+ "Increase/decrease speed and target torque to change T/A torque bounds"
						+ "</html>";
			}			
			catch(Exception e)
			{
				logger.error("Could not find torque bounds for speed: speed, model, resfile: " + temp_speed + "," + temp_model + "," + parUnitSpeedBounds[temp_model].toString(), e);
				return null;
			}
		}
			
		default:
			break;
		}
		// Generic path for parameters the switch above did not answer.
		int index = getProgramsIndex(colIndex);
		String rtn = "";
		String[] bounds = null;
		// speed bounds depend on the selected model
		if(parID == 82 || parID == 90 || parID == 76)
		{
			// Reads the model through the model row's display value, so the bundle key is the
			// model's name.
			int modelRowIndex = parameterIDs.indexOf(72);// get row corresponding to param id
			String modelName = "not found";
			try
			{
				modelName = getValueAt(modelRowIndex, colIndex).toString();
				if(modelName == "NONE")
				{
					return "Select a screwdriver model first";
				}
				bounds = parSpeedBounds.getString(modelName).split(",");				
				if(parID == 76)
				{
					// The fast speed's lower bound is the current final speed in rpm, labelled as
					// such.
					bounds[0] = String.valueOf(program[index].getParameterValue(82) * 10) 
							+ " (final speed)";
					bounds[1] = bounds[1] + " (max speed)";
				}
			}
			catch(MissingResourceException mre)
			{
				logger.error("Couldn't load speed bounds. modelRowIndex,parID,modelName " + modelRowIndex + "," 
						+ parID + "," + modelName, mre);
			}
		}
			try
			{
				// An entry in parIntBounds replaces any speed bounds. If it is missing, the double
				// bundle is tried. When both are missing, bounds keeps the speed bounds, or null.
				bounds = parIntBounds.getString(Integer.valueOf(parID).toString()).split(",");
				switch(parID)
				{
					case 154:
					{
						int value = program[index].getParameterValue(156);
						// A no-bound max of 61111 is shown capped at 29999.
						if(value > 29999)
						{
							value = 29999;
						}
						bounds[1] = String.valueOf(value);
						toAdd = " \u00b0";
						break;
					}
					case 156:
					{
						int value = program[index].getParameterValue(154);
						// 61111 means no min angle
						if(value == 61111)
						{
							value = 1;
						}
						// A min angle above 29998 leaves no larger max to offer, so the tooltip
						// asks for the min first instead.
						if(value > 29998)
						{
							return "set angle min first";
						}
						bounds[0] = String.valueOf(value);
						toAdd = " \u00b0";
						break;
					}
					default:
						break;
				}
			}
			catch(MissingResourceException mre)
			{
				try
				{
					bounds = parDoubleBounds.getString(Integer.valueOf(parID).toString()).split(",");
					double value;
					switch(parID)
					{
						case 86:
							// Time limits show the partner parameter in tenths, so a max time of
							// 50 gives min time an upper bound of 5.0.
							value = program[index].getParameterValue(88).doubleValue();
							bounds[1] = String.valueOf(value/10.0);
							break;
						case 88:
							value = program[index].getParameterValue(86).doubleValue();
							bounds[0] = String.valueOf(value/10.0);
							break;
						case 112:
							value = program[index].getParameterValue(114).doubleValue();
							// Units 3 and 4 multiply the bundle's lower bound by 10 and show the
							// partner in tenths; unit 2 shows the partner in hundredths.
							switch(AppManager.getTorqueUnits())
							{
							case 2:
								bounds[1] = String.valueOf(value/100.0);
								toAdd = " Nm";
								break;
							case 3:
								bounds[0] = String.valueOf(Double.parseDouble(bounds[0]) * 10.0);
								bounds[1] = String.valueOf(value/10.0);
								toAdd = " lbf.in";
								break;
							case 4:
								bounds[0] = String.valueOf(Double.parseDouble(bounds[0]) * 10.0);
								bounds[1] = String.valueOf(value/10.0);
								toAdd = " kgf.cm";
								break;
							default:
								break;
							}
							break;
						case 114:
							value = program[index].getParameterValue(112).doubleValue();
							switch(AppManager.getTorqueUnits())
							{
							case 2:
								toAdd = " Nm";
								bounds[0] = String.valueOf(value/100.0);
								break;
							case 3:
								toAdd = " lbf.in";
								bounds[0] = String.valueOf(value/10.0);
								bounds[1] = String.valueOf(Double.parseDouble(bounds[1]) * 10.0);
								break;
							case 4:
								toAdd = " kgf.cm";
								bounds[0] = String.valueOf(value/10.0);
								bounds[1] = String.valueOf(Double.parseDouble(bounds[1]) * 10.0);
								break;
							default:
								break;
							}
							break;
							
						default:
							break;
					}
				}
				catch(MissingResourceException mre2)
				{
					// no bounds for this parameter
				}
			}
			// Neither bundle had the ID and no speed bounds were set, so an empty string is
			// returned.
			if(bounds == null)
			{
				return rtn;
			}
			rtn = "<html>" + "range: " + bounds[0] + " to " + bounds[1] + toAdd ;
			if(AppManager.getUnitOrPercentageMode() == 0
					&& (parID == 82 || parID == 90))
					{
						rtn += "<br>changing speed in 'Torque #' mode will change<br>'Torque #' parameter value if new speed is<br>" + 
					"out of range for current 'Torque #' value</html>";
					}
					else
					{
						rtn += "</html>";
					}
					
		
		return rtn;
	}

	/**
	 * Every row returns true; the switch has only its default branch.
	 */
	public boolean showTooltipOnEdit(int editingRow)
	{
		int parID = getParameterIDAtRow(editingRow);
		switch(parID)
		{
			default:
				return true;
		}
	}

	/**
	 * @return true if TA mode is OFF for every program set
	 */
	public boolean isAllTAModesOFF()
	{
		for(Program p : program)
		{
			if(p.getParameterValue(150) != 0)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * sets show torque to 1 for all program in set
	 */
	public void setShowTorqueOn_AllPrograms() 
	{
		if(program == null)
		{
			return;
		}
		for(Program p : program)
		{
			p.setEntry(126, 1);
		}
	}
	
	/**
	 * keeps the torque # values of all programs within the bounds for their speeds
	 */
	public void refreshTorqueUnitProgramValues()
	{
		if(program == null)
		{
			return;
		}
		// Each program is clamped against its own model and speeds.
		for(Program p : program)
		{
			refreshTorqueUnitProgramValues_SingleProgram(p);
		}
	}
	
	/**
	 * resets the torque compensation of all programs to its zero value
	 */
	public void resetCompensationProgramValuesForTorquePercMode()
	{
		if(program == null)
		{
			return;
		}
		for(Program p : program)
		{
			// 5500 is the compensation zero value for every unit in % mode.
			p.setEntry(124, 5500);
		}
	}
	
	/**
	 * brings torque #, reverse torque # and T&A starting torque # within the
	 * bounds for the current speeds, stores those bounds and resets compensation
	 * for the torque unit in use
	 */
	protected void refreshTorqueUnitProgramValues_SingleProgram(Program p)
	{
		// Bounds for final speed and reverse speed come from the model's bundle, keyed by rpm. For
		// units 3 and 4 they are converted to one decimal, with 10 added on the lower side, before
		// torque values are compared; unit 2 uses them as read. Values already within bounds are
		// kept.
		try
		{
			int temp_model = p.getParameterValue(72);
			int current_speed = p.getParameterValue(82) * 10;
			int current_rev_speed = p.getParameterValue(90) * 10;
			int current_torque = p.getParameterValue(130);
			int current_rev_torque = p.getParameterValue(134);
			int current_ta_torque = p.getParameterValue(158);
			String[] speedTorqueBounds = parUnitSpeedBounds[temp_model].getString(String.valueOf(current_speed)).split(",");
			double minT = Integer.parseInt(speedTorqueBounds[0]);
			double maxT = Integer.parseInt(speedTorqueBounds[1]);
			String[] speedRevTorqueBounds = parUnitSpeedBounds[temp_model].getString(String.valueOf(current_rev_speed)).split(",");
			double rev_minT = Integer.parseInt(speedRevTorqueBounds[0]);
			double rev_maxT = Integer.parseInt(speedRevTorqueBounds[1]);
			// convert and round depending on unit
			switch(AppManager.getTorqueUnits())
			{
			case 2:
				// Compensation is reset to the unit's zero value here, so any entered compensation
				// is replaced.
				p.setEntry(124, 5500);
				break;
				
			case 3:
				if(AppManager.getUnitOrPercentageMode() == 0)// if torque # mode
				{
					p.setEntry(124, 4867);
				}
				else
				{
					p.setEntry(124, 5500);
				}
				// For example, a bundle minimum of 100 in unit 3 gives 10 + 885.075, rounded to
				// 895, then 89.5, stored as 89 after the int cast.
				minT = Math.round(10.0 + minT * 0.885075 * 10.0) / 10.0;
				maxT = Math.round(maxT * 0.885075 * 10.0) / 10.0;
				rev_minT = Math.round(10.0 + rev_minT * 0.885075 * 10.0) / 10.0;
				rev_maxT = Math.round(rev_maxT * 0.885075 * 10.0) / 10.0;
				break;
				
			case 4:
				if(AppManager.getUnitOrPercentageMode() == 0)// if torque # mode
				{
					p.setEntry(124, 5608);
				}
				else
				{
					p.setEntry(124, 5500);
				}
				minT = Math.round(10.0 + minT * 1.01972 * 10.0) / 10.0;
				maxT = Math.round(maxT * 1.01972 * 10.0) / 10.0;
				rev_minT = Math.round(10.0 + rev_minT * 1.01972 * 10.0) / 10.0;
				rev_maxT = Math.round(rev_maxT * 1.01972 * 10.0) / 10.0;
				break;
				
			default:
				break;
			}
			// keep torque values within the new bounds, values already within them stay as they are
			if(current_torque < minT)
			{
				p.setEntry(130, (int) minT);
			}
			else if(current_torque > maxT)
			{
				p.setEntry(130, (int) maxT);
			}
			
			if(current_rev_torque < rev_minT)
			{
				p.setEntry(134, (int) rev_minT);				
			}
			else if(current_rev_torque > rev_maxT)
			{
				p.setEntry(134, (int) rev_maxT);
			}
			
			// T/A starting torque must be >= min bound and below the target torque
			int new_current_torque = p.getParameterValue(130);
			// Compared against torque # after its clamp above, so a lowered torque # can pull the
			// starting torque down to the minimum.
			if(current_ta_torque < minT)
			{
				p.setEntry(158, (int) minT);				
			}
			else if(current_ta_torque >= new_current_torque)
			{
				p.setEntry(158, (int) minT);				
			}
			
			// The computed bounds are stored in IDs that getRowToIDCorrespondence hides from the
			// rows.
			p.setEntry(136, (int) minT);
			p.setEntry(138, (int) maxT);
			p.setEntry(160, (int) rev_minT);
			p.setEntry(162, (int) rev_maxT);
			logger.info("Checked/refreshed torque unit (" + ComboBoxLists.units[AppManager.getTorqueUnits() - 2].toString() + ") and reverse torque unit values to within speed bounds." 
					+ "Torque unit,min,max,rev torque unit,min,max,TA_start were:"
					+ current_torque + "," + minT + "," + maxT + "," + current_rev_torque + "," + rev_minT + "," + rev_maxT + ", " + current_ta_torque);
		}
		catch(Exception e)
		{
			logger.error("Failed to set torque unit and rev within bounds for speed:", e);
		}		
	}
	
	/**
	 * set T/A Starting Torque # to the minimum allowed for the current speed
	 */
	protected void refreshStartingTAtorque(Program p)
	{
		try
		{
			// Uses the same lookup and unit conversion as the lower bound in
			// refreshTorqueUnitProgramValues_SingleProgram; unit 2 stores the bundle minimum
			// unchanged.
			int temp_model = p.getParameterValue(72);
			int current_speed = p.getParameterValue(82) * 10;
			String[] speedTorqueBounds = parUnitSpeedBounds[temp_model].getString(String.valueOf(current_speed)).split(",");
			double minT = Integer.parseInt(speedTorqueBounds[0]);
			// convert and round depending on unit
			switch(AppManager.getTorqueUnits())
			{
			case 3:
				minT = Math.round(10.0 + minT * 0.885075 * 10.0) / 10.0;
				break;
				
			case 4:
				minT = Math.round(10.0 + minT * 1.01972 * 10.0) / 10.0;
				break;
				
			default:
				break;
			}
			p.setEntry(158, (int) minT);
			logger.info("Reset TA starting torque # to min: " + (int)minT);
		}
		catch(Exception e)
		{
			logger.error("Failed to reset starting TA torque # to min bound:", e);
		}	
	}


	/**
	 * @return true if every program has a model that can be used in torque # mode
	 */
	public boolean allProgramsHaveUnitCompatibleModelSelected() 
	{
		for(Program p : program)
		{
			if(!isModelCompatibleWithUnitMode(p.getParameterValue(72)))
			{
				return false;
			}
		}
		return true;
	}

	private boolean isModelCompatibleWithUnitMode(int model_value) 
	{
		// Ordinals 12 and above are the models without a per-model bounds bundle, which the
		// constructor loads for 1 to 11 only.
		if(model_value >= 12)
		{
			return false;
		}
		return true;
	}

	/**
	 * @return true if at least one program has a barcode entered
	 */
	public boolean isAtLeastOneProgramBarcodeEntered() 
	{
		// Checks programs 0 to 7; a barcode stored with length 0, as after an invalid or duplicate
		// entry, counts as none.
		for(int i = 0; i < 8; i++)
		{
			String barcode = getBarcodeText(i);
			if(barcode != null && barcode.length() != 0)
			{
				return true;
			}
		}
		return false;
	}

	public void resetModelComboBoxEditor() 
	{
		// Needs createCellEditorMgr to have run first.
		cellEditorMgr.resetModelComboBoxEditor();
	}

}
