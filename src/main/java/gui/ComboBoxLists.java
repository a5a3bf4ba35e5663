package gui;

/**
 * Texts of the combo box editors, indexed by the stored value (units by the value minus 2).
 */
public class ComboBoxLists {
	public static final String[] units = {"Nm", "lbf.in", "Kgf.cm"};
	public static final String[] sensoRotazione = {"Left", "Right"};
	public static final String[] onOff = {"Off", "On"};
	public static final String[] tipoReset = {"Program", "Screw"};
	public static final String[] serialPrint = {"Off", "1 line", "2 lines", "3 lines", "4 lines", "5 lines"};
	public static final String[] taMode = {"Off", "Torque", "Torque/input", "Torque/lever", "Angle", "Angle/input", "Angle/lever"};
}
