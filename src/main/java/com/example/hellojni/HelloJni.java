package com.example.hellojni;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The serial port that K720_Serial talks through: the device at a path, opened with jSerialComm
 * at the given baud rate, 8 data bits, 1 stop bit, no parity, raw bytes both ways.
 */
public class HelloJni {
	private SerialPort mSerialPort;

	// flags is not used: its one caller passes 0
	public HelloJni(File device, int baudrate, int flags) throws SecurityException, IOException
	{
		// A path that does not exist passes this check and fails later, when the port is looked up
		// or opened.
		if (device.exists() && (!device.canRead() || !device.canWrite()))
		{
			throw new SecurityException("No read/write permission on " + device);
		}
		try
		{
			// getCommPort signals a bad name with an unchecked exception, rewrapped as the
			// IOException that callers already handle.
			mSerialPort = SerialPort.getCommPort(device.getPath());
		}
		catch (SerialPortInvalidPortException e)
		{
			throw new IOException("No serial port at " + device, e);
		}
		mSerialPort.setComPortParameters(baudrate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		// openPort reports failure by returning false, not by throwing.
		if (!mSerialPort.openPort())
		{
			throw new IOException("Cannot open " + device);
		}
	}

	public InputStream getInputStream()
	{
		return mSerialPort.getInputStream();
	}

	public OutputStream getOutputStream()
	{
		return mSerialPort.getOutputStream();
	}

	public void CloseCom()
	{
		mSerialPort.closePort();
	}
}
