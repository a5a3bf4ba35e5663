/*
 * Chooses the Swing table cell editor for a parameter cell, given a numeric parameter ID and the
 * index of the program it belongs to. getParameterCellEditor loads three property bundles into
 * static fields and then asks four lookups in turn: special editors, fixed combo boxes, integer
 * bounds and double bounds. The first non-null result wins. The special editors read the current
 * program's model and speeds. Combo editors for per-program parameters are kept in arrays of
 * eight, one per program index; resetModelComboBoxEditor rebuilds the model column's editors.
 * Torque limits depend on the global unit settings read from AppManager.
 */
package gui;

import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParameterCellEditorMgr {
	private static Logger logger = LogManager.getLogger();
	
	/**
	 * Loaded lazily by getParameterCellEditor and shared by all instances. Each bundle maps a key
	 * to a "min,max" string: the int and double bundles are keyed by parameter ID, the speed
	 * bundle by model name.
	 */
	private static ResourceBundle parIntBounds;
	private static ResourceBundle parDoubleBounds;
	private static ResourceBundle parSpeedBounds;
	
	/**
	 * Gives each program's model and parameter values, which are read when torque and speed
	 * editors are built.
	 */
	private ParameterTableModel parentTableModel;
	

	/**
	 * Per-program combo boxes, indexed by program index 0 to 7. The modelBox entries are replaced
	 * by resetModelComboBoxEditor.
	 */
	private JComboBox<Model>[] modelBox;
	private JComboBox<String>[] jointBox;
	private JComboBox<String>[] rotationBox;
	private JComboBox<String>[] resetBox;
	private JComboBox<String>[] serialPrintBox;
	/**
	 * These boxes are not indexed by program, so one box and its editor below serve that parameter
	 * whatever program index is asked for.
	 */
	private JComboBox<String> unitsBox;		
	private JComboBox<String> passOnOffBox;
	private JComboBox<String> languageBox;
	private JComboBox<String> barcodeModeBox;
	private JComboBox<String> escOkBox;
	private JComboBox<String> unitsOrPercentageBox;
	private JComboBox<String> modelDetectBox;
	
	private DefaultCellEditor barcodeModeEditor;
	private DefaultCellEditor sequenceEditor;
	private DefaultCellEditor unitsEditor;
	private DefaultCellEditor barcodeEditor;
	private DefaultCellEditor seqBarcodeEditor;
	private DefaultCellEditor passwordEditor;
	private DefaultCellEditor passOnOffEditor;
	private DefaultCellEditor languageEditor;
	private DefaultCellEditor escOkEditor;
	private DefaultCellEditor unitsOrPercentageEditor;
	private DefaultCellEditor modelDetectEditor;
	
	/**
	 * Each array holds one editor per program index 0 to 7, so getComboBoxEditor must be called
	 * with an index in that range.
	 */
	private DefaultCellEditor[] autoSeqResetEditor;
	private DefaultCellEditor[] calibrEditor;
	private DefaultCellEditor[] serialPrintEditor;
	private DefaultCellEditor[] taFuncEditor;
	private DefaultCellEditor[] modelEditor;
	private DefaultCellEditor[] jointEditor;
	private DefaultCellEditor[] rotationEditor;
	private DefaultCellEditor[] resetEditor;
	private DefaultCellEditor[] defixEditor;
	private DefaultCellEditor[] leverEditor;
	private DefaultCellEditor[] pressOkEditor;
	private DefaultCellEditor[] pressEscEditor;
	private DefaultCellEditor[] seqEnableEditor;
	private DefaultCellEditor[] seqResetEditor;
	private DefaultCellEditor[] switchBoxEditor;
	
	@SuppressWarnings("unchecked")
	protected ParameterCellEditorMgr(ParameterTableModel parentTableModel){
		this.parentTableModel = parentTableModel;
		unitsBox = new JComboBox<String>(new String[] {"Nm", "lbf.in", "Kgf.cm"});
		unitsEditor = new DefaultCellEditor(unitsBox);
		passOnOffBox = new JComboBox<String>(new String[] {"Off", "On"});
		passOnOffEditor = new DefaultCellEditor(passOnOffBox);
		languageBox = new JComboBox<String>(new String[] {"English", "Francais", "Deutsch", "Italiano", "Portugues", "Espanol"});
		languageEditor = new DefaultCellEditor(languageBox);
		barcodeModeBox = new JComboBox<String>(new String[] {"Off", "On program", "On sequence", "On serial number"});
		barcodeModeEditor = new DefaultCellEditor(barcodeModeBox);
		escOkBox = new JComboBox<String>(new String[] {"INT", "EXT", "INT-EXT"});
		escOkEditor = new DefaultCellEditor(escOkBox);
		unitsOrPercentageBox = new JComboBox<String>(new String[] {"#", "%"});
		unitsOrPercentageEditor = new DefaultCellEditor(unitsOrPercentageBox);
		modelDetectBox = new JComboBox<String>(new String[] {"Auto","Manual"});
		modelDetectEditor = new DefaultCellEditor(modelDetectBox);
		
		initializeParameterEditors();
		
		sequenceEditor = new ParameterCellEditor(new SequenceVerifyer());
		barcodeEditor = new ParameterCellEditor(new BarcodeVerifyer());
		seqBarcodeEditor = new ParameterCellEditor(new BarcodeVerifyer());
		passwordEditor = new ParameterCellEditor(new PasswordVerifyer());
	}

	/**
	 * Creates eight of every per-program box and editor, so each program index edits through its
	 * own component instead of one shared across programs.
	 */
	@SuppressWarnings("unchecked")
	private void initializeParameterEditors() {
		// the combo box arrays are filled in the next loop
		jointBox = new JComboBox[8];
		rotationBox = new JComboBox[8];
		resetBox = new JComboBox[8];
		serialPrintBox = new JComboBox[8];
		for (int i=0; i<8; i++) {
			jointBox[i] = new JComboBox<String>(new String[] {"Hard", "Soft"});
			rotationBox[i] = new JComboBox<String>(new String[] {"Left", "Right"});
			resetBox[i] = new JComboBox<String>(new String[] {"Program", "Screw"});
			serialPrintBox[i] = new JComboBox<String>(new String[] {"Off", "1 line", "2 lines", "3 lines", "4 lines", "5 lines"});
		}
		
		// Every model box starts with all Model values; resetModelComboBoxEditor may narrow the
		// list later.
		modelBox = new JComboBox[8];
		for (int i=0; i<8; i++) 
			modelBox[i] = new JComboBox<Model>(Model.values());
		
		modelEditor = new DefaultCellEditor[8];
		jointEditor = new DefaultCellEditor[8];
		rotationEditor = new DefaultCellEditor[8];
		resetEditor = new DefaultCellEditor[8];
		defixEditor = new DefaultCellEditor[8];
		leverEditor = new DefaultCellEditor[8];
		pressOkEditor = new DefaultCellEditor[8];
		pressEscEditor = new DefaultCellEditor[8];
		seqEnableEditor = new DefaultCellEditor[8];
		autoSeqResetEditor = new DefaultCellEditor[8];
		seqResetEditor = new DefaultCellEditor[8];
		switchBoxEditor = new DefaultCellEditor[8];
		taFuncEditor = new DefaultCellEditor[8];
		serialPrintEditor = new DefaultCellEditor[8];
		calibrEditor = new DefaultCellEditor[8];
		for(int i=0; i<8; i++) {
			modelEditor[i]=new DefaultCellEditor(modelBox[i]);
			jointEditor[i]=new DefaultCellEditor(jointBox[i]);
			rotationEditor[i]=new DefaultCellEditor(rotationBox[i]);
			resetEditor[i]=new DefaultCellEditor(resetBox[i]);
			serialPrintEditor[i]=new DefaultCellEditor(serialPrintBox[i]);
			
			// The Off/On boxes are created inline because no field keeps them; only the editor
			// refers to each one.
			defixEditor[i]=new DefaultCellEditor(new JComboBox<String>(new String[] {"Off", "On"}));
			leverEditor[i]=new DefaultCellEditor(new JComboBox<String>(new String[] {"Off", "On"}));
			pressOkEditor[i]=new DefaultCellEditor(new JComboBox<String>(new String[] {"Off", "On"}));
			pressEscEditor[i]=new DefaultCellEditor(new JComboBox<String>(new String[] {"Off", "On"}));
			
			seqEnableEditor[i]=new DefaultCellEditor(new JComboBox<String>(new String[] {"Off", "On"}));
			autoSeqResetEditor[i]=new DefaultCellEditor(new JComboBox<String>(new String[] {"Off", "On"}));
			seqResetEditor[i]=new DefaultCellEditor(new JComboBox<String>(new String[] {"Off", "On"}));
			switchBoxEditor[i]=new DefaultCellEditor(new JComboBox<String>(new String[] {"Off", "On"}));
			calibrEditor[i]=new DefaultCellEditor(new JComboBox<String>(new String[] {"Off", "On"}));
			taFuncEditor[i]=new DefaultCellEditor(new JComboBox<String>(new String[] {"Off", "Torque", "Torque/input", "Torque/lever", "Angle", "Angle/input", "Angle/lever"}));
		}
	}

	/**
	 * Replaces all eight model boxes and editors to match the unit-or-percentage mode. Mode 1
	 * offers every Model value; any other mode offers only the first 12 in declaration order.
	 * Editors already handed out keep their old boxes, so callers need to fetch the editor again
	 * through getParameterCellEditor.
	 */
	@SuppressWarnings("unchecked")
	public void resetModelComboBoxEditor() {
		// if % torque is chosen no limiting of model box contents takes place
		if (AppManager.getUnitOrPercentageMode() == 1)
		{
			for(int i=0; i<8; i++) {
				modelBox[i] = new JComboBox<Model>(Model.values());
				modelEditor[i]=new DefaultCellEditor(modelBox[i]);
			}
			logger.info("Reset model box editors to show torque % compatible models (all models)");
			return;
		}
		// if torque # is chosen only the first 12 models are selectable in the editor
		for(int i=0; i<8; i++) {
			// Arrays.copyOf keeps indices 0 to 11 of Model.values().
			modelBox[i] = new JComboBox<Model>(Arrays.copyOf(Model.values(), 12));
			modelEditor[i]=new DefaultCellEditor(modelBox[i]);
		}
		logger.info("Reset model box editors to only show torque # compatible models");
	}

	/**
	 * Returns null when no lookup matches or a bundle fails to load. An ID handled by a special or
	 * combo editor never reaches the bounds bundles: for example, 72 always yields the model
	 * combo, and 124 reaches the double bounds only in percentage mode.
	 */
	protected TableCellEditor getParameterCellEditor(int parameterID, int programIndex) {
		// Only the int and double bundles are tested; the speed bundle is loaded in the same
		// block. After a load failure the method returns null, and the load is tried again on the
		// next call.
		if (parIntBounds == null || parDoubleBounds == null) {
			try {
				parIntBounds = ResourceBundle.getBundle("ParIntBoundsBundle");
				parDoubleBounds = ResourceBundle.getBundle("ParDoubleBoundsBundle");
				parSpeedBounds = ResourceBundle.getBundle("ParModelSpeedBoundsBundle");
			} catch (MissingResourceException e) {
				logger.error("Failed to load one of the Bundle.properties file. ", e);
				return null;
			}
		}

		TableCellEditor rtn;

		// First check if we require special cell editors:
		rtn = getSpecialCellEditor(parameterID, programIndex);
		if (rtn != null) return rtn;

		// Then, check if we require a combobox editor:
		rtn = getComboBoxEditor(parameterID, programIndex);
		if (rtn != null) return rtn;

		// If not, check if it's an int parameter:
		rtn = getIntBoundsCellEditor(parameterID);
		if (rtn != null) return rtn;

		// If not, check if it's a double parameter:
		rtn = getDoubleBoundsCellEditor(parameterID);
		return rtn;
	}

	/**
	 * Handles IDs whose editor depends on program state or on a dedicated verifier. Returning null
	 * sends the caller on to the combo and bounds lookups.
	 */
	private TableCellEditor getSpecialCellEditor(int parameterID, int programIndex) {
		switch(parameterID) {
		case 12:
			return passwordEditor;

		case 20:
			return sequenceEditor;

		case 46:
			return seqBarcodeEditor;

		// Speed IDs take their bounds from the speed bundle, keyed by the program's model name.
		case 76:
		case 82:
		case 90:
			String modelName = parentTableModel.getModel(programIndex).toString();
			return getSpeedCellEditor(modelName);

		case 124:
			// In mode 1, ID 124 returns null here and is looked up again in the bounds bundles.
			// Otherwise it falls through to the torque editor, like 130, 134 and 158.
			if(AppManager.getUnitOrPercentageMode() == 1) return null; 
		case 130:
		case 134:
		case 158:
			return getTorqueUnitCellEditor(parameterID, programIndex);
			
		case 140:
			return barcodeEditor;

		default:
			return null;
		}
	}

	/**
	 * Builds a double-bounds editor from the torque range stored for the program's model and
	 * speed. Any exception, such as a missing bundle key or a program index outside the program
	 * array, is logged and yields null.
	 */
	private TableCellEditor getTorqueUnitCellEditor(int parameterID, int programIndex) {
		/*
		 * return a cell editor which allows entering torque values
		 * depending on the selected model and the target speed
		 */
		try {
			// check model to identify bounds and images
			int temp_model = parentTableModel.program[programIndex].getParameterValue(72);
			// Model value 0 gives no torque editor.
			if(temp_model == 0) {
				logger.info("Torque not editable for model NONE");
				return null;
			}
			// The bundle key is the speed value times ten: a parameter 82 value of 45 becomes key
			// "450". IDs 130, 158 and 124 use speed parameter 82 and ID 134 uses 90. These are the
			// IDs getSpecialCellEditor sends here, so the key is never -1.
			int temp_speed = -1;
			if (parameterID == 130 || parameterID == 158 || parameterID == 124 )
				temp_speed =  parentTableModel.program[programIndex].getParameterValue(82)*10;
			else if (parameterID == 134)
				temp_speed = parentTableModel.program[programIndex].getParameterValue(90)*10;
			
			// The entry for the model and speed is "min,max" in whole numbers. currentT is the
			// program's value of parameter 130, which bounds IDs 158 and 124.
			String[] speedTorqueBounds = ParameterTableModel.parUnitSpeedBounds[temp_model].getString(String.valueOf(temp_speed)).split(",");
			double minT=Integer.parseInt(speedTorqueBounds[0]);
			double maxT=Integer.parseInt(speedTorqueBounds[1]);
			double currentT = parentTableModel.program[programIndex].getParameterValue(130);
			// Unit codes other than 2, 3 and 4 leave the raw values unchanged.
			switch(AppManager.getTorqueUnits()) {
			case 2:		// Nm - Nm
				// convert to precision of second decimal
				minT=Math.round(minT/100.0*100.0)/100.0;		
				maxT=Math.round(maxT/100.0*100.0)/100.0;
				currentT=Math.round(currentT/100.0*100.0)/100.0;
				break;
			case 3:		// lbf.in -- Nm
				// Adding 1.0 to the scaled value before rounding raises the minimum by one tenth.
				// Min 150 gives 150*0.0885075*10 = 132.76, plus 1 is 133.76, which rounds to 134,
				// so 13.4. Max 900 gives 796.57, which rounds to 797, so 79.7.
				minT=Math.round(1.0+(minT*0.0885075)*10.0)/10.0;		// round up for min limit
				maxT=Math.round((maxT*0.0885075)*10.0)/10.0;
				currentT=currentT/10.0;
				break;
			case 4:		// Kgf.cm -- Nm
				// Same scheme with factor 0.101972: min 150 gives 152.958, plus 1 is 153.958,
				// which rounds to 154, so 15.4.
				minT=Math.round(1.0+(minT*0.101972)*10.0)/10.0;		// round up for min limit
				maxT=Math.round((maxT*0.101972)*10.0)/10.0;
				currentT=currentT/10.0;
				break;
			}
			// ID 158 may not exceed the current torque. ID 124 is entered as an offset, so with
			// limits 1.5 to 9.0 and a currentT of 5.0 it accepts -3.5 to 4.0.
			if (parameterID == 158)
				return new ParameterCellEditor(new DoubleBoundsVerifyer(minT, currentT));
			else if (parameterID == 124)
				// for this parameter the user gives the difference to the target torque 
				return new ParameterCellEditor(new DoubleBoundsVerifyer(minT-currentT, maxT-currentT));
			else 
				return new ParameterCellEditor(new DoubleBoundsVerifyer(minT, maxT));
		} catch (Exception e) {
			logger.error("Could not create cell editor for torque unit: ",e);
		}
		return null;
	}

	
	/**
	 * Reads "min,max" for the model name from the speed bundle and returns an integer-bounds
	 * editor. A missing key or unparsable numbers are logged and give null.
	 */
	private TableCellEditor getSpeedCellEditor(String modelName) {
		if(modelName == "NONE") {
			logger.info("Speed not editable for model NONE");
			return null;
		}
		String[] bounds = null;
		try {
			bounds = parSpeedBounds.getString(modelName).split(",");
			int min = Integer.parseInt(bounds[0]);
			int max = Integer.parseInt(bounds[1]);
			logger.info(new StringBuilder("Setting speed bounds: model,min,max ").append(modelName).append(",").append(min).append(",").append(max).toString());
			return new ParameterCellEditor(new IntBoundsVerifyer(min,max));
		} catch (MissingResourceException e) {
			logger.error(new StringBuilder("No speed bounds found for model ").append(modelName).toString(), e);
		} catch (NumberFormatException e) {
			logger.error(new StringBuilder("Couldn't parse bounds '").append(Arrays.toString(bounds)).append("' for model ").append(modelName)
					.append(" , check property file!").toString(), e);
		}
		return null;
	}
	
	/**
	 * Per-program IDs index the editor arrays with programIndex, so it must lie in 0 to 7.
	 * Settings such as units (18) and language (2) share a single editor, and unknown IDs return
	 * null.
	 */
	private TableCellEditor getComboBoxEditor(int parameterID, int programIndex) {
		switch(parameterID) {
		case 72:
			return modelEditor[programIndex];
			
		case 18:
			return unitsEditor;

		case 14:
			return passOnOffEditor;

		case 2:
			return languageEditor;

		case 40:
			return barcodeModeEditor;
			
		case 110:
			return defixEditor[programIndex];

		case 108:
			return leverEditor[programIndex];
			
		case 106:
			return resetEditor[programIndex];
			
		case 6:
			return seqEnableEditor[programIndex];
			
		case 10:
			return seqResetEditor[programIndex];
			
		case 128:
			return serialPrintEditor[programIndex];
			
		case 16:
			return switchBoxEditor[programIndex];
			
		case 102:
			return pressOkEditor[programIndex];
			
		case 104:
			return pressEscEditor[programIndex];
			
		case 38:
			return seqResetEditor[programIndex];
			
		case 36:
			return escOkEditor;
			
		case 96:
			return rotationEditor[programIndex];
			
		case 62:
			return unitsOrPercentageEditor;
			
		case 68:
			return modelDetectEditor;
			
		case 126: 
			return calibrEditor[programIndex];
			
		case 150: 
			return taFuncEditor[programIndex];

		default:
			return null;
		}
	}

	/**
	 * Looks up the ID's decimal string in the int bundle. A missing key is expected for parameters
	 * that are not integers, so it is logged only at debug level, and the caller then tries the
	 * double bundle. Unparsable bounds are logged as errors and also give null.
	 */
	private TableCellEditor getIntBoundsCellEditor(int parameterID) {
		// parameter IDs 116 - 122 get no bounds editor
		if (parameterID >= 116 && parameterID <= 122) return null;
		String[] bounds = null;
		try {
			bounds = parIntBounds.getString(Integer.valueOf(parameterID).toString()).split(",");
			int min = Integer.parseInt(bounds[0]);
			int max = Integer.parseInt(bounds[1]);
			return new ParameterCellEditor(new IntBoundsVerifyer(min,max));
		} catch (MissingResourceException e1) {
			logger.debug(new StringBuilder("No integer bounds for parameter ID ").append(parameterID).toString());
			return null;
		} catch (NumberFormatException e2) {
			logger.error(new StringBuilder("Couldn't parse bounds '").append(Arrays.toString(bounds)).append("' for parameter ID ").append(parameterID)
					.append(" , check property file!").toString(), e2);
			return null;
		}
	}
	
	/**
	 * Same lookup against the double bundle; the null returned here becomes the final result of
	 * getParameterCellEditor.
	 */
	private TableCellEditor getDoubleBoundsCellEditor(int parameterID) {
		// parameter IDs 116 - 122 get no bounds editor
		if (parameterID >= 116 && parameterID <= 122) return null;
		String[] bounds = null;
		try {
			bounds = parDoubleBounds.getString(Integer.valueOf(parameterID).toString()).split(",");
			double min = Double.parseDouble(bounds[0]);
			double max = Double.parseDouble(bounds[1]);
			// multiply torque limits with 10.0 only for torque units above 2
			if((parameterID==124 ||
					parameterID==112 ||
					parameterID==114) &&
					AppManager.getTorqueUnits() > 2) {
				min *=10.0;
				max *=10.0;
			}
			return new ParameterCellEditor(new DoubleBoundsVerifyer(min,max));
		} catch (MissingResourceException e1) {
			logger.debug(new StringBuilder("No double bounds for parameter ID ").append(parameterID).toString());
			return null;
		} catch (NumberFormatException e2) {
			logger.error(new StringBuilder("Couldn't parse bounds '").append(Arrays.toString(bounds)).append("' for parameter ID ").append(parameterID)
					.append(" , check property file!").toString(), e2);
			return null;
		}
	}

}
