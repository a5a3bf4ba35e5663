package gui;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Takes a sequence of 1 to 8 program numbers, each from 1 to 8.
 */
public class SequenceVerifyer extends InputVerifier {
	@Override
	public boolean verify(JComponent input) {
		return ((JTextField) input).getText().matches("[1-8]{1,8}");
	}
}
