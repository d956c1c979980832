package FendaTor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every call runs as a caller runs it: K720_Serial, HelloJni, a socat pseudo-terminal, and the
 * stand-in from stubs/ at address 0, started as README starts it.
 */
class K720_SerialTest
{
	static final byte A = 0;
	static final byte[] KEY = {-1, -1, -1, -1, -1, -1};
	/**
	 * The library's log goes in element 0; after a call it holds only that call's exchange.
	 */
	static String[] RecordInfo = new String[1];
	static String Port = Paths.get("target/ttyK720").toAbsolutePath().toString();
	static Process Device;

	static Process StartDevice(String port, int addr) throws Exception
	{
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process device = new ProcessBuilder(java, "stubs/K720Device.java", port, "" + addr)
			.redirectErrorStream(true).redirectOutput(new File(port + ".log")).start();
		for (int i = 0; i < 400 && !Files.exists(Paths.get(port)); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(Files.exists(Paths.get(port)), "the stand-in did not start, see " + port + ".log");
		return device;
	}

	static void StopDevice(Process device) throws Exception
	{
		device.destroy();
		device.waitFor();
	}

	@BeforeAll
	static void Open() throws Exception
	{
		Device = StartDevice(Port, 0);
		assertEquals(0, K720_Serial.K720_CommOpen(Port));
	}

	@AfterAll
	static void Close() throws Exception
	{
		StopDevice(Device);
		K720_Serial.K720_CommClose();
	}

	static int Cmd(String cmd)
	{
		// The length passed is the character count, equal to the byte count for these ASCII
		// commands.
		return K720_Serial.K720_SendCmd(A, cmd.getBytes(), cmd.length(), RecordInfo);
	}

	/**
	 * Builds a Mifare value block: value, its complement, value again (little-endian), then the
	 * address byte, its complement, the byte, its complement. Value(100, 9) gives 64 00 00 00 9B
	 * FF FF FF 64 00 00 00 09 F6 09 F6; 9 is sector 2 block 1 as 2*4+1.
	 */
	static byte[] Value(int value, int addr)
	{
		ByteBuffer block = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		block.putInt(value).putInt(~value).putInt(value);
		return block.put(new byte[] {(byte)addr, (byte)~addr, (byte)addr, (byte)~addr}).array();
	}

	@Test
	void OpenVersionClose()
	{
		String[] version = new String[1];
		byte[] state = new byte[3];
		assertEquals(0, K720_Serial.K720_GetDllVersion(version));
		assertEquals("K720_Dll_Andriod_V1.0.0", version[0]);
		assertEquals(0, K720_Serial.K720_CommClose());
		// A call after close fails with the same code as a failed open.
		assertEquals(-101, K720_Serial.K720_Query(A, state, RecordInfo));
		assertEquals(0, K720_Serial.K720_CommOpenWithBaud(Port, 9600));
		assertEquals(0, K720_Serial.K720_Query(A, state, RecordInfo));
	}

	@Test
	void OpenOfMissingPortFails()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			assertEquals(-101, K720_Serial.K720_CommOpen("/dev/no-such-port"));
			assertEquals(-101, K720_Serial.K720_CommOpenWithBaud("/dev/no-such-port", 9600));
		}
		finally
		{
			System.setOut(out);
		}
		// Both failed opens together leave exactly this one trimmed line on stdout.
		assertEquals("Open IOException", printed.toString().trim());
	}

	@Test
	void SendCmdMovesCard()
	{
		byte[] state = new byte[3];
		byte[] sensors = new byte[4];
		assertEquals(0, Cmd("FC7"));
		assertEquals(0, K720_Serial.K720_Query(A, state, RecordInfo));
		// RF frame: STX, address '0' '0', length 00 02, 'R' 'F', ETX, then BCC
		// 02^30^30^00^02^52^46^03 = 17; ACK, ENQ, and the reply SF001, whose last three bytes
		// become state.
		assertEquals("TX: 02 30 30 00 02 52 46 03 17 \r\nRX: 06 30 30 \r\nTX: 05 30 30 \r\n"
			+ "RX: 02 30 30 00 05 53 46 30 30 31 03 20 \r\n", RecordInfo[0]);
		assertArrayEquals("001".getBytes(), state);
		assertEquals(0, K720_Serial.K720_SensorQuery(A, sensors, RecordInfo));
		// AP is answered as SF000 plus the position, and sensors gets the four bytes after SF.
		assertArrayEquals("0001".getBytes(), sensors);
		assertEquals(0, Cmd("DC"));
		assertEquals(0, K720_Serial.K720_SensorQuery(A, sensors, RecordInfo));
		assertArrayEquals("0002".getBytes(), sensors);
		assertEquals(0, Cmd("CP"));
		assertEquals(0, K720_Serial.K720_Query(A, state, RecordInfo));
		assertArrayEquals("000".getBytes(), state);
		assertEquals(64, K720_Serial.K720_S50DetectCard(A, RecordInfo));
	}

	@Test
	void UnknownCommandAndSelfTest()
	{
		assertEquals(-11, Cmd("XY"));
		assertEquals(0, K720_Serial.K720_AutoTestMac(A, RecordInfo));
		// RS gets ACK but no reply frame, so the log ends with the ENQ; BCC
		// 02^30^30^00^02^52^53^03 = 02.
		assertEquals("TX: 02 30 30 00 02 52 53 03 02 \r\nRX: 06 30 30 \r\nTX: 05 30 30 \r\n", RecordInfo[0]);
	}

	@Test
	void S50Card()
	{
		byte[] id = new byte[4];
		byte[] data = new byte[16];
		byte[] written = "S50 sector 1 b 1".getBytes();
		assertEquals(0, Cmd("FC7"));
		assertEquals(0, K720_Serial.K720_S50DetectCard(A, RecordInfo));
		assertEquals(0, K720_Serial.K720_S50GetCardID(A, id, RecordInfo));
		assertArrayEquals(new byte[] {(byte)0xA1, (byte)0xB2, (byte)0xC3, (byte)0xD4}, id);
		assertEquals(0, K720_Serial.K720_S50LoadSecKey(A, (byte)1, (byte)0x30, KEY, RecordInfo));
		assertEquals(0, K720_Serial.K720_S50WriteBlock(A, (byte)1, (byte)1, written, RecordInfo));
		assertEquals(0, K720_Serial.K720_S50ReadBlock(A, (byte)1, (byte)1, data, RecordInfo));
		assertArrayEquals(written, data);
		assertEquals(69, K720_Serial.K720_S50ReadBlock(A, (byte)2, (byte)1, data, RecordInfo));
		// A key other than the trailer's key A gets 67, and the earlier sector 1 authentication
		// stays.
		assertEquals(67, K720_Serial.K720_S50LoadSecKey(A, (byte)2, (byte)0x30, new byte[6], RecordInfo));
		assertEquals(0, K720_Serial.K720_S50Halt(A, RecordInfo));
		// After halt every command but detect gets 65; detect wakes the card.
		assertEquals(65, K720_Serial.K720_S50ReadBlock(A, (byte)1, (byte)1, data, RecordInfo));
		assertEquals(0, K720_Serial.K720_S50DetectCard(A, RecordInfo));
	}

	@Test
	void S50ValueBlock()
	{
		byte[] data = new byte[16];
		assertEquals(0, Cmd("FC7"));
		assertEquals(0, K720_Serial.K720_S50DetectCard(A, RecordInfo));
		// Key type 0x31 is compared with key B, trailer bytes 10-15.
		assertEquals(0, K720_Serial.K720_S50LoadSecKey(A, (byte)2, (byte)0x31, KEY, RecordInfo));
		assertEquals(0, K720_Serial.K720_S50InitValue(A, (byte)2, (byte)1, new byte[] {100, 0, 0, 0}, RecordInfo));
		assertEquals(0, K720_Serial.K720_S50ReadBlock(A, (byte)2, (byte)1, data, RecordInfo));
		assertArrayEquals(Value(100, 9), data);
		assertEquals(0, K720_Serial.K720_S50Increment(A, (byte)2, (byte)1, new byte[] {5, 0, 0, 0}, RecordInfo));
		assertEquals(0, K720_Serial.K720_S50Decrement(A, (byte)2, (byte)1, new byte[] {3, 0, 0, 0}, RecordInfo));
		assertEquals(0, K720_Serial.K720_S50ReadBlock(A, (byte)2, (byte)1, data, RecordInfo));
		// 100 + 5 - 3 = 102.
		assertArrayEquals(Value(102, 9), data);
	}

	@Test
	void S70Card()
	{
		byte[] id = new byte[4];
		byte[] data = new byte[16];
		byte[] written = "S70 sector 33 b2".getBytes();
		assertEquals(0, Cmd("FC7"));
		assertEquals(0, K720_Serial.K720_S70DetectCard(A, RecordInfo));
		assertEquals(0, K720_Serial.K720_S70GetCardID(A, id, RecordInfo));
		assertArrayEquals(new byte[] {0x70, 0x5A, 0x3C, 0x1E}, id);
		assertEquals(0, K720_Serial.K720_S70LoadSecKey(A, (byte)33, (byte)0x30, KEY, RecordInfo));
		assertEquals(0, K720_Serial.K720_S70WriteBlock(A, (byte)33, (byte)2, written, RecordInfo));
		assertEquals(0, K720_Serial.K720_S70ReadBlock(A, (byte)33, (byte)2, data, RecordInfo));
		// The block byte is absolute: sector 33 block 2 is 128 + (33 - 32) * 16 + 2 = 146, 0x92.
		assertTrue(RecordInfo[0].startsWith("TX: 02 30 30 00 03 3C 33 92 "));
		assertArrayEquals(written, data);
		assertEquals(0, K720_Serial.K720_S70InitValue(A, (byte)33, (byte)14, new byte[] {7, 0, 0, 0}, RecordInfo));
		assertEquals(0, K720_Serial.K720_S70Increment(A, (byte)33, (byte)14, new byte[] {1, 0, 0, 0}, RecordInfo));
		assertEquals(0, K720_Serial.K720_S70Decrement(A, (byte)33, (byte)14, new byte[] {2, 0, 0, 0}, RecordInfo));
		assertEquals(0, K720_Serial.K720_S70ReadBlock(A, (byte)33, (byte)14, data, RecordInfo));
		// 7 + 1 - 2 = 6, at block 128 + 16 + 14 = 158, 0x9E.
		assertArrayEquals(Value(6, 0x9E), data);
		assertEquals(0, K720_Serial.K720_S70Halt(A, RecordInfo));
		RecordInfo[0] = "none";
		// Sectors below 32 have blocks 0-3 and none exceed 39, so both calls are refused with -200
		// and no frame is sent, leaving the log as set.
		assertEquals(-200, K720_Serial.K720_S70ReadBlock(A, (byte)5, (byte)4, data, RecordInfo));
		assertEquals(-200, K720_Serial.K720_S70WriteBlock(A, (byte)40, (byte)0, data, RecordInfo));
		assertEquals("none", RecordInfo[0]);
	}

	@Test
	void UltralightCard()
	{
		byte[] id = new byte[7];
		byte[] data = new byte[16];
		assertEquals(0, Cmd("FC7"));
		assertEquals(0, K720_Serial.K720_ULDetectCard(A, RecordInfo));
		assertEquals(0, K720_Serial.K720_ULGetCardID(A, id, RecordInfo));
		assertArrayEquals(new byte[] {0x04, 0x1D, 0x72, 0x5C, 0x6A, 0x48, (byte)0x80}, id);
		assertEquals(0, K720_Serial.K720_ULReadBlock(A, (byte)14, data, RecordInfo));
		// Reading from page 14 wraps after page 15: pages 14, 15, 0, 1, with check byte E3 in page
		// 1.
		assertEquals("0E0E0E0E0F0F0F0F041D72E35C6A4880", K720_Serial.ByteArrayToString(data));
		assertEquals(-200, K720_Serial.K720_ULReadBlock(A, (byte)16, data, RecordInfo));
		assertEquals(0, K720_Serial.K720_ULHalt(A, RecordInfo));
	}

	@Test
	void CPUCard()
	{
		byte[] atr = new byte[30];
		byte[] rch = new byte[1];
		byte[] answer = new byte[300];
		int[] recvlen = new int[1];
		byte[] challenge = {0x00, (byte)0x84, 0x00, 0x00, 0x08};
		assertEquals(0, Cmd("FC7"));
		assertEquals(34, K720_Serial.K720_CPUAPDU(A, (byte)0x05, 5, challenge, rch, answer, recvlen, RecordInfo));
		assertEquals(0, K720_Serial.K720_CPUCardPowerOn(A, atr, RecordInfo));
		assertArrayEquals(new byte[] {0x3B, 0x02, 0x14, 0x50, 0}, Arrays.copyOf(atr, 5));
		assertEquals(0, K720_Serial.K720_CPUAPDU(A, (byte)0x05, 5, challenge, rch, answer, recvlen, RecordInfo));
		assertEquals(0x05, rch[0]);
		// Le 8 random bytes plus 90 00; the byte after them stays 0.
		assertEquals(10, recvlen[0]);
		assertArrayEquals(new byte[] {(byte)0x90, 0x00, 0}, Arrays.copyOfRange(answer, 8, 11));
		byte[] select = {0x00, (byte)0xA4, 0x04, 0x00, 0x00};
		assertEquals(0, K720_Serial.K720_CPUAPDU(A, (byte)0x06, 5, select, rch, answer, recvlen, RecordInfo));
		assertEquals(0x06, rch[0]);
		assertEquals(2, recvlen[0]);
		// Any INS other than 84 gets 6D 00.
		assertArrayEquals(new byte[] {0x6D, 0x00}, Arrays.copyOf(answer, 2));
	}

	@Test
	void Addresses() throws Exception
	{
		byte[] state = new byte[3];
		RecordInfo[0] = "none";
		assertEquals(-200, K720_Serial.K720_Query((byte)16, state, RecordInfo));
		assertEquals("none", RecordInfo[0]);
		String other = Port + "-15";
		Process device = StartDevice(other, 15);
		try
		{
			K720_Serial.K720_CommClose();
			assertEquals(0, K720_Serial.K720_CommOpen(other));
			assertEquals(0, K720_Serial.K720_Query((byte)15, state, RecordInfo));
			// Address 15 goes out as '1' '5', 31 35; BCC 02^31^35^00^02^52^46^03 = 13.
			assertTrue(RecordInfo[0].startsWith("TX: 02 31 35 00 02 52 46 03 13 \r\nRX: 06 31 35 \r\nTX: 05 31 35 \r\nRX: 02 31 35 "));
			assertEquals(-103, K720_Serial.K720_Query((byte)10, state, RecordInfo));
			assertEquals("TX: 02 31 30 00 02 52 46 03 16 \r\n", RecordInfo[0]);
		}
		finally
		{
			StopDevice(device);
			K720_Serial.K720_CommClose();
			assertEquals(0, K720_Serial.K720_CommOpen(Port));
		}
	}

	@Test
	void ErrorTextsAndHex()
	{
		// A second argument of 1 selects English text and 0 Chinese; an unknown code gives an
		// English fallback or an empty string.
		assertEquals("Verify PassWord Failed", K720_Serial.ErrorCode(67, 1));
		assertEquals("\u9a8c\u8bc1\u5bc6\u7801\u9519\u8bef", K720_Serial.ErrorCode(67, 0));
		assertEquals("Undefine Error Code", K720_Serial.ErrorCode(999, 1));
		assertEquals("", K720_Serial.ErrorCode(999, 0));
		// One byte gives two hex digits and a space; an array gives the digits with no separators.
		assertEquals("FF ", K720_Serial.ByteToString((byte)0xFF));
		assertEquals("0A ", K720_Serial.ByteToString((byte)0x0A));
		assertEquals("0AFF", K720_Serial.ByteArrayToString(new byte[] {0x0A, (byte)0xFF}));
	}
}
