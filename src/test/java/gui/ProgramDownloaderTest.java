/*
 * JUnit tests that run a ProgramDownloader against an external process playing the unit on a port
 * path under target, and check the event that ends the download and what the tables show
 * afterwards. startUnit launches the process and waits for the path to appear; download waits for
 * the ending event; helper threads press Cancel on the progress monitor or close an error dialog
 * while the download runs. stopUnit ends the process after each test.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import program.Program;
import program.ProgramPrinter;

public class ProgramDownloaderTest {
	/**
	 * The same path is given to the process, which creates it, and to the downloader as its port
	 * name.
	 */
	private final Path port = Paths.get("target", "ttyEDU").toAbsolutePath();
	private Process unit;

	@Before
	public void showFactoryDefaults() throws Exception {
		AppManager.showPrograms(AppManager.readFactoryDefaults());
	}

	@After
	public void stopUnit() throws Exception {
		unit.destroy();
		// waitFor ensures the process has ended before the next test starts one.
		unit.waitFor();
	}

	private void startUnit(String... command) throws Exception {
		// The old path is deleted so the wait below only ends once the new process has created it.
		Files.deleteIfExists(port);
		unit = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(Paths.get("target", "unit.log").toFile()).start();
		// Waits up to 100 times at 100 ms; if the path never appears the test goes on anyway.
		for (int wait = 0; wait < 100 && !Files.exists(port); wait++) {
			Thread.sleep(100);
		}
	}

	/** runs the download as the window does and gives the event that ended it */
	private String download() throws Exception {
		// Capacity 1: only the first ending event is kept, and add throws on a second one.
		BlockingQueue<String> end = new ArrayBlockingQueue<String>(1);
		ProgramDownloader downloader = new ProgramDownloader(port.toString(), new DownloaderProgress(null));
		// added after DownloaderProgress, so it hears the end once the monitor has handled it
		downloader.addPropertyChangeListener(event -> {
			if (event.getPropertyName().matches("done|no response|cancelled")) end.add(event.getPropertyName());
		});
		downloader.execute();
		// poll gives null after 30 seconds without an ending event, which then fails the test's
		// assertEquals.
		return end.poll(30, TimeUnit.SECONDS);
	}

	@Test
	public void loadsProgramsAndOptionsOfUnit() throws Exception {
		Program[] programs = AppManager.readFactoryDefaults();
		// The unit's text differs from the defaults in units and in program 2's model and barcode,
		// so the test can see that loaded values replaced the defaults.
		programs[0].setEntry(18, 3);
		programs[2].setEntry(72, Model.PLUTO20.ordinal());
		programs[2].setEntry(140, 1234);
		programs[2].setEntry(142, 5000);
		programs[2].setEntry(148, 5);
		StringBuilder text = new StringBuilder();
		// Written in the format ProgramReader reads: a PROGRAM line, then id=value lines in
		// ascending ID order.
		for (Program program : programs) {
			text.append("PROGRAM ").append(program.getProgramNumber()).append('\n');
			for (ProgramPrinter ids = new ProgramPrinter(program); ids.hasNext();) {
				int id = ids.nextCodeOnly();
				text.append(id).append('=').append(program.getParameterValue(id)).append('\n');
			}
		}
		Path file = Files.writeString(Paths.get("target", "unit.txt"), text);
		startUnit("python3", "stubs/edu_unit.py", port.toString(), file.toString());

		assertEquals("done", download());
		ParameterTableModel table = AppManager.getProgramTableModel();
		OptionsTableModel options = AppManager.getOptionsTableModel();
		// Program 2 shows the loaded model and barcode, and program 1's torque is shown in lbf.in
		// from loaded option 18.
		assertEquals(Model.PLUTO20, table.getValueAt(table.parameterIDs.indexOf(72), 2));
		assertEquals("12345", table.getValueAt(table.parameterIDs.indexOf(140), 2));
		assertEquals(50.0, table.getValueAt(table.parameterIDs.indexOf(130), 1));
		assertEquals("lbf.in", options.getValueAt(options.parameterIDs.indexOf(18), 1));
	}

	@Test
	public void silentPortGivesNoResponseAndKeepsTables() throws Exception {
		// Opens a pseudo-terminal, links its device name at the port path and never answers.
		startUnit("python3", "-c", "import os, pty, sys, time; m, s = pty.openpty(); os.symlink(os.ttyname(s), sys.argv[1]); time.sleep(60)",
				port.toString());
		ParameterTableModel before = AppManager.getProgramTableModel();
		String[] message = new String[1];
		// The error dialog is modal and would hold back the end of the download, so another thread
		// closes it and keeps its text.
		Thread closer = new Thread(() -> message[0] = closeMessage());
		closer.start();

		assertEquals("no response", download());
		closer.join();
		assertTrue(message[0], message[0].contains("did not respond"));
		// The same model object shows the tables were not replaced.
		assertSame(before, AppManager.getProgramTableModel());
	}

	@Test
	public void cancelOnMonitorKeepsTablesWithoutMessage() throws Exception {
		startUnit("python3", "stubs/edu_unit.py", port.toString());
		ParameterTableModel before = AppManager.getProgramTableModel();
		// Cancel is pressed from another thread while the download waits for the unit.
		new Thread(ProgramDownloaderTest::pressCancel).start();

		// a message dialog would hold back the end until it is closed
		assertEquals("done", download());
		assertSame(before, AppManager.getProgramTableModel());
	}

	/** waits for the progress monitor and presses its Cancel */
	private static void pressCancel() {
		try {
			for (int wait = 0; wait < 300; wait++) {
				for (Window window : Window.getWindows()) {
					// The showing window with a progress bar is the monitor; its first button is
					// taken as Cancel.
					if (window.isShowing() && !OptionsTableModelTest.find(window, JProgressBar.class).isEmpty()) {
						SwingUtilities.invokeAndWait(OptionsTableModelTest.find(window, JButton.class).get(0)::doClick);
						return;
					}
				}
				Thread.sleep(100);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** waits for a message dialog, closes it and gives its text */
	private static String closeMessage() {
		try {
			for (int wait = 0; wait < 300; wait++) {
				for (Window window : Window.getWindows()) {
					for (JOptionPane pane : OptionsTableModelTest.find(window, JOptionPane.class)) {
						// Only a pane with a String message is taken, as the error dialogs of
						// DownloaderProgress have.
						if (window.isShowing() && pane.getMessage() instanceof String) {
							// Disposing the dialog lets the blocked showMessageDialog return, so
							// the download's end goes on.
							SwingUtilities.invokeAndWait(window::dispose);
							return (String) pane.getMessage();
						}
					}
				}
				Thread.sleep(100);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Returned when no dialog appeared within about 30 seconds, so the contains check fails.
		return "no message";
	}
}
