package gui;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Takes a whole number from min to max, or "Off" (stored as 0).
 */
public class IntBoundsVerifyer extends DoubleBoundsVerifyer {

	public IntBoundsVerifyer(int min, int max) {
		super(min, max);
	}

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextField) input).getText();
		return (text.equals("Off") || text.matches("-?[0-9]{1,9}")) && super.verify(input);
	}
}
