/*
 * Turns the property change events of a ProgramDownloader into monitor progress, a table update
 * through AppManager.showPrograms, or an error dialog. Each ending event closes the monitor first.
 */
package gui;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import program.Program;

/**
 * Shows the progress of a ProgramDownloader and hands the programs it read to AppManager.
 */
public class DownloaderProgress extends ProgressMonitor implements PropertyChangeListener {
	private static Logger logger = LogManager.getLogger();
	private final Component parent;

	public DownloaderProgress(Component parent) {
		super(parent, "Loading programs from the unit", null, 0, 100);
		this.parent = parent;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		switch (event.getPropertyName()) {
		case "progress":
			// The monitor's range is 0 to 100, set in the constructor, so the new value is
			// expected in that range.
			setProgress((Integer) event.getNewValue());
			break;

		case "done":
			// a cancel on the monitor ends the download without programs; close() forgets it
			boolean cancelledByUser = isCanceled();
			close();
			// Only a Program[] value replaces the tables; any other value, null included, keeps
			// the programs shown.
			if (event.getNewValue() instanceof Program[]) {
				AppManager.showPrograms((Program[]) event.getNewValue());
			} else if (!cancelledByUser) {
				logger.error("Download ended without programs");
				JOptionPane.showMessageDialog(parent, "No programs could be read from the unit.", "Load from unit", JOptionPane.ERROR_MESSAGE);
			}
			break;

		case "no response":
			close();
			// showMessageDialog blocks until the dialog is closed, so listeners added after this
			// one hear the event only then.
			JOptionPane.showMessageDialog(parent, "The unit did not respond. Check the port and the cable.", "Load from unit", JOptionPane.ERROR_MESSAGE);
			break;

		case "cancelled":
			close();
			break;

		default:
			break;
		}
	}
}
