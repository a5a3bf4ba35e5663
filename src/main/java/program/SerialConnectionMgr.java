package program;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.fazecast.jSerialComm.SerialPort;

/**
 * The serial connection to the unit: 9600 baud, 8 data bits, no parity, one stop bit. Reads never
 * block, they return what the port has buffered.
 */
public class SerialConnectionMgr {
	private static final Logger logger = LogManager.getLogger();
	private final SerialPort port;

	/**
	 * @throws IOException if the port can't be opened
	 */
	public SerialConnectionMgr(String portName) throws IOException {
		port = SerialPort.getCommPort(portName);
		port.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		port.setComPortTimeouts(SerialPort.TIMEOUT_NONBLOCKING, 0, 0);
		if (!port.openPort()) {
			throw new IOException("Could not open serial port " + portName);
		}
		logger.info("Opened serial port " + portName);
	}

	public void writeString(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		port.writeBytes(bytes, bytes.length);
	}

	/**
	 * @return the bytes buffered by the port, an empty array when nothing waits
	 */
	public byte[] readAllBytes() {
		int count = getBufferBytesCount();
		if (count <= 0) return new byte[0];
		byte[] bytes = new byte[count];
		int read = port.readBytes(bytes, count);
		return Arrays.copyOf(bytes, Math.max(0, read));
	}

	public int getBufferBytesCount() {
		return port.bytesAvailable();
	}

	public String readString() {
		return new String(readAllBytes(), StandardCharsets.US_ASCII);
	}

	public void close() {
		port.closePort();
	}
}
