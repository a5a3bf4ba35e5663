/*
 * Checks a text field's text as a decimal number within inclusive bounds, taking the literal "Off"
 * first; text that doesn't parse is rejected rather than throwing.
 */
package gui;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Takes a number from min to max, or "Off" (stored as 0).
 */
public class DoubleBoundsVerifyer extends InputVerifier {
	private final double min;
	private final double max;

	public DoubleBoundsVerifyer(double min, double max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextField) input).getText();
		if (text.equals("Off")) return true;
		try {
			double value = Double.parseDouble(text);
			// Both ends count: with min 1.0 and max 2.0, "2.0" passes and "2.01" fails.
			return value >= min && value <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
