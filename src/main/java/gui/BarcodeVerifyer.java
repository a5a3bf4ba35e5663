package gui;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Takes no barcode or one of 1 to 16 digits.
 */
public class BarcodeVerifyer extends InputVerifier {
	@Override
	public boolean verify(JComponent input) {
		return ((JTextField) input).getText().matches("[0-9]{0,16}");
	}
}
