/*
 * A stand-in for the K720 card dispenser and its RF card reader, the device that this library
 * drives and that these machines lack. It is not the device's firmware: it plays the device on the
 * far end of a pseudo-terminal pair so that the library's calls run through a real port.
 *
 * Start: java stubs/K720Device.java [port path, default /tmp/ttyK720] [address 0-15, default 0]
 * It runs socat (Debian's package) to make the pair, serves one end, and links the other end at
 * the port path once it listens. It prints one line for each command that it carries out.
 *
 * Its rules:
 * - Host frame STX A0 A1 LENH LENL DATA ETX BCC, BCC the XOR of STX through ETX. A frame with a
 *   wrong BCC or ETX, or an unknown command, gets NAK A0 A1; a good one gets ACK A0 A1, and the
 *   command is carried out at the ENQ A0 A1 that follows, with its reply frame where it has one.
 *   A frame or ENQ for another address gets no answer at all.
 * - One card position: '0' no card (at start), '1' at the RF position, '2' at the gate. FC7 moves
 *   the card to RF, DC to the gate, CP captures it; RS and other FC digits change nothing.
 *   RF answers 'S' 'F' '0' '0' position, AP answers 'S' 'F' '0' '0' '0' position.
 * - Card commands (group 3B S50, 3C S70, 3D Ultralight, 47 CPU) answer 'P' group op payload, or
 *   'N' group op code; with no card at the RF position the code is 64.
 * - S50 has 64 blocks, S70 256 (sectors 32-39 of 16 blocks from block 128); the last block of
 *   each sector is its trailer, key A FF x6, access FF 07 80 69, key B FF x6. Block 0 starts with
 *   the card ID. Load key (32) checks the key against the trailer: 67 on a mismatch, 1 for a bad
 *   sector or key type. Read 33, write 34, init value 35, increment 36, decrement 37 work only in
 *   the authenticated sector, else 69, 70, 70, 73, 74; increment and decrement need a valid value
 *   block. Halt (38, Ultralight 34) gives 65 to all but detect (30), which wakes the card and
 *   drops the authentication. Card ID is 31.
 * - Ultralight: 7-byte ID in pages 0-2 with its check bytes, 16 pages of 4 bytes, pages 4-15 filled with their page
 *   number; read 32 answers 16 bytes from the page on, wrapping after page 15.
 * - CPU: power on 30 answers the ATR; APDU 33 (SCH, 2 length bytes, APDU) answers 34 before it,
 *   else 'P' 47 33 SCH and the card's answer: Le random bytes and 90 00 for GET CHALLENGE (84),
 *   6D 00 for any other INS.
 */
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.Arrays;

public class K720Device
{
	static final byte STX = 0x02, ETX = 0x03, ENQ = 0x05, ACK = 0x06, NAK = 0x15;
	static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};

	static RandomAccessFile Port;
	static byte[] Address = new byte[2];
	static byte[] Pending;
	static int Position = 0;
	static volatile boolean Stopping = false;
	static Mifare S50 = new Mifare(64, 16, new byte[] {(byte)0xA1, (byte)0xB2, (byte)0xC3, (byte)0xD4});
	static Mifare S70 = new Mifare(256, 40, new byte[] {0x70, 0x5A, 0x3C, 0x1E});
	static byte[] ULPages = new byte[64];
	static boolean ULHalted = false;
	static boolean CPUPowered = false;

	public static void main(String[] args) throws Exception
	{
		Path link = Paths.get(args.length > 0 ? args[0] : "/tmp/ttyK720");
		int addr = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		Address[0] = (byte)(addr < 10 ? 0x30 : 0x31);
		Address[1] = (byte)(0x30 + addr % 10);
		// Ultralight ID 04 1D 72 5C 6A 48 80, in pages 0-2 with its check bytes 88^ID0^ID1^ID2 and ID3^..^ID6
		byte[] id = {0x04, 0x1D, 0x72, (byte)0xE3, 0x5C, 0x6A, 0x48, (byte)0x80, (byte)0xFE};
		System.arraycopy(id, 0, ULPages, 0, 9);
		for (int i = 16; i < 64; i++)
		{
			ULPages[i] = (byte)(i / 4);
		}

		Path host = Paths.get(link + ".host"), dev = Paths.get(link + ".dev");
		Files.deleteIfExists(link);
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + host, "pty,raw,echo=0,link=" + dev)
			.inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			Stopping = true;
			socat.destroy();
			try
			{
				Files.deleteIfExists(link);
			}
			catch (IOException e)
			{
			}
		}));
		while (!Files.exists(host) || !Files.exists(dev))
		{
			if (!socat.isAlive())
			{
				throw new IOException("socat ended with " + socat.exitValue());
			}
			Thread.sleep(20);
		}
		Port = new RandomAccessFile(dev.toFile(), "rw");
		Files.move(host, link, StandardCopyOption.ATOMIC_MOVE);
		System.out.println("K720 stand-in at address " + addr + " on " + link);
		try
		{
			Serve();
		}
		catch (IOException e)
		{
			// socat's end closes when the stand-in is stopped
			if (!Stopping)
			{
				throw e;
			}
		}
	}

	static void Serve() throws IOException
	{
		for (;;)
		{
			int b = Port.read();
			if (b == STX)
			{
				ReadFrame();
			}
			else if (b == ENQ && Arrays.equals(Read(2), Address) && Pending != null)
			{
				byte[] reply = Execute(Pending);
				System.out.println(Hex(Pending) + "-> " + (reply == null ? "done" : Hex(reply)));
				Pending = null;
				if (reply != null)
				{
					Send(reply);
				}
			}
		}
	}

	static byte[] Read(int length) throws IOException
	{
		byte[] data = new byte[length];
		Port.readFully(data);
		return data;
	}

	static void ReadFrame() throws IOException
	{
		byte[] head = Read(4);
		int len = (head[2] & 0xFF) << 8 | (head[3] & 0xFF);
		byte[] rest = Read(len + 2);
		if (head[0] != Address[0] || head[1] != Address[1])
		{
			return;
		}
		byte bcc = (byte)(XOR(head, 4) ^ XOR(rest, len + 1) ^ STX);
		byte[] data = Arrays.copyOf(rest, len);
		boolean good = rest[len] == ETX && rest[len + 1] == bcc && Known(data);
		Pending = good ? data : null;
		Port.write(new byte[] {good ? ACK : NAK, Address[0], Address[1]});
	}

	static byte XOR(byte[] data, int length)
	{
		byte x = 0;
		for (int i = 0; i < length; i++)
		{
			x ^= data[i];
		}
		return x;
	}

	static void Send(byte[] data) throws IOException
	{
		byte[] frame = new byte[data.length + 7];
		frame[0] = STX;
		frame[1] = Address[0];
		frame[2] = Address[1];
		frame[3] = (byte)(data.length >> 8);
		frame[4] = (byte)data.length;
		System.arraycopy(data, 0, frame, 5, data.length);
		frame[data.length + 5] = ETX;
		frame[data.length + 6] = XOR(frame, data.length + 6);
		Port.write(frame);
	}

	static String Hex(byte[] data)
	{
		StringBuilder s = new StringBuilder();
		for (byte b : data)
		{
			s.append(String.format("%02X ", b));
		}
		return s.toString();
	}

	// An operation command, or a card command whose DATA has the length that its operation takes
	static boolean Known(byte[] d)
	{
		if (new String(d, StandardCharsets.ISO_8859_1).matches("RF|AP|RS|DC|CP|FC[0-9]"))
		{
			return true;
		}
		if (d.length < 2)
		{
			return false;
		}
		int op = d[1] - 0x30;
		int length = -1;
		if ((d[0] == 0x3B || d[0] == 0x3C) && op >= 0 && op <= 8)
		{
			length = new int[] {2, 2, 10, 3, 19, 19, 7, 7, 2}[op];
		}
		else if (d[0] == 0x3D && op >= 0 && op <= 4)
		{
			length = new int[] {2, 2, 3, -1, 2}[op];
		}
		else if (d[0] == 0x47 && op == 0)
		{
			length = 2;
		}
		else if (d[0] == 0x47 && op == 3 && d.length >= 5)
		{
			length = 5 + ((d[3] & 0xFF) << 8 | (d[4] & 0xFF));
		}
		return length == d.length;
	}

	static byte[] Execute(byte[] d)
	{
		switch (new String(d, StandardCharsets.ISO_8859_1))
		{
		case "RF":
			return new byte[] {'S', 'F', '0', '0', (byte)('0' + Position)};
		case "AP":
			return new byte[] {'S', 'F', '0', '0', '0', (byte)('0' + Position)};
		case "FC7":
			Position = 1;
			return null;
		case "DC":
			Position = 2;
			return null;
		case "CP":
			Position = 0;
			return null;
		}
		if (d[0] != 0x3B && d[0] != 0x3C && d[0] != 0x3D && d[0] != 0x47)
		{
			return null;
		}
		if (Position != 1)
		{
			return Answer(d, 64);
		}
		if (d[0] == 0x3B)
		{
			return S50.Run(d);
		}
		if (d[0] == 0x3C)
		{
			return S70.Run(d);
		}
		return d[0] == 0x3D ? Ultralight(d) : CPU(d);
	}

	// 'N' group op code when code is not 0, else 'P' group op and the payload
	static byte[] Answer(byte[] d, int code, byte... payload)
	{
		if (code != 0)
		{
			return new byte[] {'N', d[0], d[1], (byte)code};
		}
		byte[] reply = new byte[payload.length + 3];
		reply[0] = 'P';
		reply[1] = d[0];
		reply[2] = d[1];
		System.arraycopy(payload, 0, reply, 3, payload.length);
		return reply;
	}

	static byte[] Ultralight(byte[] d)
	{
		if (d[1] == 0x30)
		{
			ULHalted = false;
			return Answer(d, 0);
		}
		if (ULHalted)
		{
			return Answer(d, 65);
		}
		if (d[1] == 0x31)
		{
			return Answer(d, 0, ULPages[0], ULPages[1], ULPages[2], ULPages[4], ULPages[5], ULPages[6], ULPages[7]);
		}
		if (d[1] == 0x34)
		{
			ULHalted = true;
			return Answer(d, 0);
		}
		byte[] data = new byte[16];
		for (int i = 0; i < 16; i++)
		{
			data[i] = ULPages[((d[2] & 0xFF) + i / 4) % 16 * 4 + i % 4];
		}
		return Answer(d, 0, data);
	}

	static byte[] CPU(byte[] d)
	{
		if (d[1] == 0x30)
		{
			CPUPowered = true;
			return Answer(d, 0, ATR);
		}
		if (!CPUPowered)
		{
			return Answer(d, 34);
		}
		byte[] apdu = Arrays.copyOfRange(d, 5, d.length);
		byte[] answer = {0x6D, 0x00};
		if (apdu.length >= 2 && apdu[1] == (byte)0x84)
		{
			answer = new byte[(apdu.length >= 5 ? apdu[4] & 0xFF : 0) + 2];
			new SecureRandom().nextBytes(answer);
			answer[answer.length - 2] = (byte)0x90;
			answer[answer.length - 1] = 0x00;
		}
		byte[] payload = new byte[answer.length + 1];
		payload[0] = d[2];
		System.arraycopy(answer, 0, payload, 1, answer.length);
		return Answer(d, 0, payload);
	}

	// A Mifare Classic card: S50 or S70
	static class Mifare
	{
		byte[][] Blocks;
		int Sectors;
		int AuthSector = -1;
		boolean Halted = false;

		Mifare(int blocks, int sectors, byte[] id)
		{
			Blocks = new byte[blocks][16];
			Sectors = sectors;
			for (int s = 0; s < sectors; s++)
			{
				byte[] trailer = Blocks[Trailer(s)];
				Arrays.fill(trailer, (byte)0xFF);
				System.arraycopy(new byte[] {(byte)0xFF, 0x07, (byte)0x80, 0x69}, 0, trailer, 6, 4);
			}
			System.arraycopy(id, 0, Blocks[0], 0, 4);
		}

		static int Sector(int block)
		{
			return block < 128 ? block / 4 : 32 + (block - 128) / 16;
		}

		static int Trailer(int sector)
		{
			return sector < 32 ? sector * 4 + 3 : 128 + (sector - 32) * 16 + 15;
		}

		static int Value(byte[] data, int offset)
		{
			return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		}

		byte[] Run(byte[] d)
		{
			if (d[1] == 0x30)
			{
				Halted = false;
				AuthSector = -1;
				return Answer(d, 0);
			}
			if (Halted)
			{
				return Answer(d, 65);
			}
			if (d[1] == 0x31)
			{
				return Answer(d, 0, Arrays.copyOf(Blocks[0], 4));
			}
			if (d[1] == 0x38)
			{
				Halted = true;
				return Answer(d, 0);
			}
			if (d[1] == 0x32)
			{
				int sector = d[2] & 0xFF;
				if (sector >= Sectors || (d[3] != 0x30 && d[3] != 0x31))
				{
					return Answer(d, 1);
				}
				int from = d[3] == 0x30 ? 0 : 10;
				if (!Arrays.equals(Blocks[Trailer(sector)], from, from + 6, d, 4, 10))
				{
					return Answer(d, 67);
				}
				AuthSector = sector;
				return Answer(d, 0);
			}
			int block = d[2] & 0xFF;
			int code = new int[] {69, 70, 70, 73, 74}[d[1] - 0x33];
			if (block >= Blocks.length || Sector(block) != AuthSector)
			{
				return Answer(d, code);
			}
			byte[] data = Blocks[block];
			if (d[1] == 0x33)
			{
				return Answer(d, 0, data.clone());
			}
			if (d[1] == 0x34 || d[1] == 0x35)
			{
				System.arraycopy(d, 3, data, 0, 16);
				return Answer(d, 0);
			}
			int value = Value(data, 0);
			if (Value(data, 4) != ~value || Value(data, 8) != value)
			{
				return Answer(d, code);
			}
			value = d[1] == 0x36 ? value + Value(d, 3) : value - Value(d, 3);
			ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			buffer.putInt(0, value).putInt(4, ~value).putInt(8, value);
			return Answer(d, 0);
		}
	}
}
