/*
 * Reads all programs from a unit over a serial port on a SwingWorker background thread, reporting
 * progress and the outcome to a DownloaderProgress listener. The constructor opens the port and
 * registers the monitor. doInBackground sends a start handshake, then a read request, collects
 * text while bytes keep arriving and parses it with ProgramReader. done then fires one of three
 * property events on the Swing event thread.
 */
package gui;

import java.nio.charset.StandardCharsets;

import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import program.Program;
import program.ProgramReader;
import program.SerialConnectionMgr;

public class ProgramDownloader extends SwingWorker<Void, Void> {
	private static final Logger logger  = LogManager.getLogger();
	private SerialConnectionMgr serialConnection;	
	private final DownloaderProgress progressMonitor;
	/**
	 * Set when the port failed to open or the handshake failed, so done can tell those
	 * cancellations apart from a user cancel.
	 */
	protected boolean noResponse=false;

	private Program[] downloadedPrograms;
	
	private static final String START = "start\r\n";
	private static final String READ = "read\r\n";
	/**
	 * An open failure is stored here instead of thrown, so doInBackground can report it through
	 * the cancel path.
	 */
	private Exception failedToOpen=null;

	
	public ProgramDownloader(String serialPortName, DownloaderProgress progressMonitor) {
		try {
			serialConnection = new SerialConnectionMgr(serialPortName);
		} catch (Exception e) {
			failedToOpen=e;
		}
		this.progressMonitor = progressMonitor;
		addPropertyChangeListener(progressMonitor);
	}
	
	@Override
	protected Void doInBackground () throws Exception {
		try {
			// SwingWorker fires a progress event only when the value changes, so the step from 0
			// to 1 lets the monitor see the download begin.
			setProgress(0);
			setProgress(1);
			Thread.sleep(AppManager.msAfterOpenPort);
			
			if(failedToOpen != null) {
				logger.error("Could not open port.");
				noResponse = true;
				cancel(true);
				return null;
			}
			
			// send "start" over serial connection and check response (should start with "EDU")  
			serialConnection.writeString(START);
			Thread.sleep(AppManager.msAfterStart + 300); // 300 ms extra wait for the response
			String alive = new String(serialConnection.readAllBytes(), StandardCharsets.US_ASCII);
			if (alive == null || !alive.startsWith("EDU")) {
				logger.error("No valid response from EDU, cancelling download.");
				noResponse = true; 
				cancel(true);
				return null;
			}
			logger.info(new StringBuilder("Downloading from ").append(alive).toString());
			
			// request the programs from the unit
			StringBuffer text = new StringBuffer(1500);
			serialConnection.writeString(READ);
			Thread.sleep(AppManager.msBetweenReads);
			// progress may not be >=100 while we are downloading
			int progress = 15;
			int progressPercentage = Math.min(95, progress);
			
			// The loop ends as soon as no bytes are buffered after the pause, so a gap longer than
			// msBetweenReads ends the download. Progress goes 15, 30 and so on up to 90, then
			// stays at 95.
			while(serialConnection.getBufferBytesCount() > 0) {
				setProgress(progressPercentage);
				// advance progress in steps of 15, capped at 95%
				progress += 15;
				progressPercentage = Math.min(95, progress);
				
				if (isCancelled() || Thread.interrupted() || progressMonitor.isCanceled()) {
					logger.info("User cancelled upload (or thread was interrupted).");
					return null;
				}
				String lineReceived = serialConnection.readString();
				text.append(lineReceived);
				logger.debug(new StringBuilder("Received string: ").append(lineReceived).toString());
				Thread.sleep(AppManager.msBetweenReads);
			}
			
			setProgress(95);
			// all content has been downloaded, convert this to a program 
			ProgramReader reader = new ProgramReader(text.toString());
			downloadedPrograms = reader.readToProgram();
			logger.info(new StringBuilder("Downloaded ").append(text.length()).append(" characters from unit.").toString());
			
			setProgress(100);
		} catch (Exception e) {
			logger.error("Exception in uploading programs. ", e);
		} finally {
			// The port is closed on every exit path, including the early returns above.
			if (serialConnection != null) serialConnection.close();
		}
		return null;
	} 

	@Override
	protected void done() {
		// The event name tells the monitor which outcome occurred; only "done" carries the program
		// array as its new value.
		if(isCancelled()) {
			if(noResponse) firePropertyChange("no response", false, true);
			else firePropertyChange("cancelled", false, true);
		}
		else {
			firePropertyChange("done", null, downloadedPrograms);
		}
	}
}
