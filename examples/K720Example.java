import FendaTor.K720_Serial;

/**
 * One short run of the K720 library against the port given on the command line: the card to the
 * RF position, the S50 card's ID, a block of sector 1 written and read back, the card to the gate.
 * Each call prints its return code, its text, its data and its RecordInfo log. See README.
 */
public class K720Example
{
	/**
	 * One-element array that the calls write their log into; Show prints it and sets it back to
	 * empty after every call.
	 */
	static String[] RecordInfo = new String[1];

	static void Show(String call, int re, String data)
	{
		// ErrorCode reads 0 as a device code, so OK is printed for it
		System.out.println(call + ": " + re + " " + (re == 0 ? "OK" : K720_Serial.ErrorCode(re, 1)) + data);
		System.out.print(RecordInfo[0]);
		RecordInfo[0] = "";
	}

	public static void main(String[] args)
	{
		byte MacAddr = 0;
		String[] version = new String[1];
		byte[] state = new byte[3];
		byte[] cardID = new byte[4];
		byte[] key = {(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
		// Sixteen characters, one block; read is sized to match.
		byte[] written = "K720 example 01!".getBytes();
		byte[] read = new byte[16];
		// Set before the first call so that Show never prints null for it.
		RecordInfo[0] = "";

		// args[0] must name the port; with no argument this throws before anything is opened.
		Show("K720_CommOpen " + args[0], K720_Serial.K720_CommOpen(args[0]), "");
		Show("K720_GetDllVersion", K720_Serial.K720_GetDllVersion(version), " " + version[0]);
		Show("K720_SendCmd FC7", K720_Serial.K720_SendCmd(MacAddr, "FC7".getBytes(), 3, RecordInfo), "");
		Show("K720_Query", K720_Serial.K720_Query(MacAddr, state, RecordInfo), " state " + K720_Serial.ByteArrayToString(state));
		Show("K720_S50DetectCard", K720_Serial.K720_S50DetectCard(MacAddr, RecordInfo), "");
		Show("K720_S50GetCardID", K720_Serial.K720_S50GetCardID(MacAddr, cardID, RecordInfo), " card ID " + K720_Serial.ByteArrayToString(cardID));
		// The write and read below need this key loaded first.
		Show("K720_S50LoadSecKey sector 1 key A", K720_Serial.K720_S50LoadSecKey(MacAddr, (byte)1, (byte)0x30, key, RecordInfo), "");
		Show("K720_S50WriteBlock sector 1 block 0", K720_Serial.K720_S50WriteBlock(MacAddr, (byte)1, (byte)0, written, RecordInfo), " " + K720_Serial.ByteArrayToString(written));
		Show("K720_S50ReadBlock sector 1 block 0", K720_Serial.K720_S50ReadBlock(MacAddr, (byte)1, (byte)0, read, RecordInfo), " " + K720_Serial.ByteArrayToString(read));
		Show("K720_S50Halt", K720_Serial.K720_S50Halt(MacAddr, RecordInfo), "");
		Show("K720_SendCmd DC", K720_Serial.K720_SendCmd(MacAddr, "DC".getBytes(), 2, RecordInfo), "");
		Show("K720_CommClose", K720_Serial.K720_CommClose(), "");
	}
}
