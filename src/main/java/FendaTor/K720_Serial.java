/*
 * Builds, sends and checks framed commands for devices addressed 0 to 15 on one serial port, and
 * turns their replies into status codes, card data and hex trace text. open or K720_CommOpen
 * stores a port object and its two streams in static fields that every later call reads, so a port
 * must be opened before any command, and K720_CommClose ends use of it. Each command method writes
 * a frame of STX, two ASCII address digits, a two-byte length, the payload, ETX and an XOR check
 * byte through SendData. It then hands over to CommandEX_Addr, which waits for ACK, answers with
 * ENQ and the address, and reads back the reply frame. The caller then checks the echoed command
 * byte and the status byte, and either copies data out of the reply or returns the device's error
 * byte. RecordInfo[0] collects a TX/RX hex log of each exchange, and ErrorCode maps the returned
 * numbers to text.
 */
package FendaTor;

import com.example.hellojni.HelloJni;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class K720_Serial {
	/**
	 * ERR is returned when a reply's address digits or its echoed command byte do not match what
	 * was sent.
	 */
	static int ERR = -1;	//一般错误
	/**
	 * Card command methods return this once the reply's status byte reads 'P' ('S' for K720_Query
	 * and K720_SensorQuery); K720_SendCmd and K720_AutoTestMac return it once the ACK/ENQ
	 * handshake is done.
	 */
	static int OK = 0x00;	//成功
	static int NOCARD = 0x01;	//未检测到卡
	static int ERRCARD = 0x02;	//选择的卡类型不正确
	static int ERRRDCARD = 0x03;
	static int ERRWRCARD = 0x04;
	static int ERRCARDSEC = 0x05;
	static int ERRCARDKEY = 0x06;	//密码错误
	static int ERRCARDLOCKED = 0x07;	//卡片被锁定
	static int ERRMSG = 0x08;	//回应数据错误
	static int ERRRFCARD = 0x09;	//射频卡片错误
	static int ERRFORMAT = 0x0a;	//格式化错误
	static int ERROVERFLOW = 0x0b;	//溢出错误
	static int UNKNOWCARD = 0x0c;	//未知卡片类型
	static int ERRCARDPOSITION = 0x0E;//卡片位置不对,不能执行对应操作
	static int PAC_ADDRESS = 1021;

	/**
	 * ENQ and STX are byte-typed because they are stored straight into frame buffers. ACK and NAK
	 * are ints compared against received bytes, which works because both values are below 0x80 and
	 * so keep their value when a byte widens to int.
	 */
	static byte ENQ = 0x05;		/* 通讯控制命令 */
	static int ACK = 0x06;
	static int NAK = 0x15;
	static byte EOT = 0x04;
	static int CAN = 0x18;

	/**
	 * Starts every outgoing command frame, and CommandEX_Addr requires it as the first byte of
	 * each reply header.
	 */
	static byte STX = 0x02;		 /* 通讯头、尾命令 */
	static int ETX = 0x03;
	static int US = 0x1f;
	/**
	 * The first table in ErrorCode has an entry keyed on this same value, -3.
	 */
	static int JINKA_TIMEOUT = -3;	 /* 时间宏定义 */

	/**
	 * ErrorCode switches on literal numbers rather than on these fields, so changing a value here
	 * means changing the matching case there too.
	 */
	static int Bad_CommOpen = -101;		/* 匹配badcomm变量 */
	static int Bad_CommSet = -102;
	static int Bad_CommTimeouts = -999;
	static int Bad_CommQueue = -998;
	static int Bad_CommClose = -105;
	static int Bad_SendByte = -106;
	static int Bad_SendData_Len = -107;
	static int Bad_ReceiveData_ReadFile = -103;
	static int Bad_ReceiveData_Len = -104;
	/**
	 * Returned for an address, sector, block or page outside its range, and also when a card reply
	 * has status 'N' with error byte 0.
	 */
	static int Bad_Parameter = -200;
	/**
	 * Returned when the first byte after a command is neither ACK nor NAK; a NAK gives -11
	 * instead, which has no named constant.
	 */
	static int Bad_CheckAck = -120;
	static int Bad_CheckSTX = -121;
	static int Bad_HaveNoRight = -122;
	/**
	 * Handed out unchanged by K720_GetDllVersion.
	 */
	private static String VERSION = "K720_Dll_Andriod_V1.0.0";

	/**
	 * The port object and its streams are static, so every method works on the one port opened
	 * last. Nothing here locks them, so callers must not run two exchanges at the same time.
	 */
	private static HelloJni open_Serial;
    
    /**
     * A null stream means no port is open; SendData, ReceiveData, ReceiveDatatest, K720_AckEnq and
     * CommandEX_Addr check this first and return Bad_CommOpen.
     */
    private static InputStream  mInputStream = null;
    private static OutputStream mOutputStream = null;
    // 打开串口
    public static void open(String StrPort,int Baudate) throws SecurityException, IOException, InvalidParameterException {

    	// The third constructor argument is passed as 0. The streams are fetched only after
    	// construction succeeds, so an exception here leaves the previous port object and streams
    	// in the fields.
    	open_Serial = new HelloJni(new File(StrPort),Baudate,0);
    	mOutputStream = open_Serial.getOutputStream();
   	 	mInputStream = open_Serial.getInputStream();
    }
	/**
	 * Copies length bytes from data at offset into dest at destoffset, first turning a negative
	 * length into its unsigned byte value and then trimming it to the room left in both arrays, so
	 * an over-long count never throws. Example: dest of 16 at 0 and data of 40 from 8 with length
	 * 30 is cut to 16; length -1 becomes 255 before the same trimming. A length still zero or
	 * below after that copies nothing.
	 */
	private static void CopyArray(byte dest[], int destoffset, byte data[], int offset, int length)
	{
		if(length < 0)
			length = 256 + length;
		if (length > dest.length - destoffset)
			length = dest.length - destoffset;
		if (length > data.length - offset)
			length = data.length - offset;
		for (int i = 0; i < length; i++)
		{
			dest[i+destoffset] = data[i+offset];
		}
	}
	/**
	 * Writes the first SendLength bytes of Send_Data and returns OK, Bad_CommOpen when no port is
	 * open, or Bad_SendByte on an IOException.
	 */
	private static int SendData( final byte[] Send_Data,int SendLength)
	{
		int i = 0;
		if(null == mInputStream || null == mOutputStream)
        {
			return Bad_CommOpen;
        }
		// A negative count is read as an unsigned byte, so -56 sends 200 bytes.
		if(SendLength < 0)
			SendLength = 256 + SendLength;
		// 发送前清空接收缓冲区
		try {
			mOutputStream.flush();
			// Bytes already waiting are read and thrown away before writing, so a stale reply from
			// an earlier exchange is not taken as the ACK for this command. One read call discards
			// whatever it returns, with room for 2048 bytes more than the reported count.
			int re = mInputStream.available();
			if(re > 0)
			{
				byte temp[] = new byte[2048+re];
				re = mInputStream.read(temp,0,2048+re);
			}
			// Bytes are written one at a time. An IOException from here or from the drain above is
			// printed, and Bad_SendByte is returned.
			for(i = 0;i < SendLength;i++)
			{
				mOutputStream.write(Send_Data[i]);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return Bad_SendByte;
		}
		return OK;
	}

	/**
	 * Fills RecvData from index 0 with Recvlength bytes and returns OK, or
	 * Bad_ReceiveData_ReadFile on timeout, short read or IOException. It first polls available()
	 * every 100 ms until all Recvlength bytes are waiting, giving up after the 21st sleep, about
	 * 2.1 s, and only then reads.
	 */
	private static int ReceiveData(byte[] RecvData, int Recvlength)
	{
		int count = 0;
		
		int re = 0;
		if (null == mInputStream || null == mOutputStream)
        {
			return Bad_CommOpen;
        }
		try {
			for(;;)
			{
				// Because the wait needs the full count buffered before reading, a device that
				// sends fewer bytes always ends in the timeout rather than a partial result.
				if(mInputStream.available() < Recvlength)
				{
						Thread.sleep(100);
					    count++;
					   if(count > 20)
					   {
							return Bad_ReceiveData_ReadFile;
					   }
						continue;
				}
				else
					break;
			}
			// The counter is reused from here on to count read calls: the frame must be complete
			// within five calls, and a sixth call returns the error.
			count = 0;
			for (;;)
			{
				if (re >= Recvlength)
					break;

				// 从串口读取数据
				re = re + mInputStream.read(RecvData, re, Recvlength - re);
				count++;
				if (count > 5)
				{
					return Bad_ReceiveData_ReadFile;
				}
			}
			if (re < 1) // 接收到返回帧数据长度比期望到的短
			{
				return Bad_ReceiveData_ReadFile;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return Bad_ReceiveData_ReadFile;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return OK;
	}
	/**
	 * Same algorithm as ReceiveData with a much shorter wait: 10 ms polls and failure after the
	 * 6th sleep, about 60 ms, so the bytes must arrive almost at once. K720_AutoTestMac uses it
	 * for the ACK.
	 */
	private static int ReceiveDatatest(byte[] RecvData, int Recvlength)
	{
		int count = 0;
		
		int re = 0;
		if (null == mInputStream || null == mOutputStream)
        {
			return Bad_CommOpen;
        }
		try {
			for(;;)
			{
				if(mInputStream.available() < Recvlength)
				{
				
						Thread.sleep(10);
					    count++;
					   if(count > 5)
					   {
							return Bad_ReceiveData_ReadFile;
					   }
						continue;
				}
				else
					break;
			}
			count = 0;
			for (;;)
			{
				if (re >= Recvlength)
					break;

				// 从串口读取数据
				re = re + mInputStream.read(RecvData, re, Recvlength - re);
				count++;
				if (count > 5)
				{
					return Bad_ReceiveData_ReadFile;
				}
			}
			if (re < 1) // 接收到返回帧数据长度比期望到的短
			{
				return Bad_ReceiveData_ReadFile;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return Bad_ReceiveData_ReadFile;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return OK;
	}

/**
 * XORs the first length bytes starting from 0; callers pass the index of the check byte so it
 * covers STX through ETX. Example: the S50 detect frame for address 0, 02 30 30 00 02 3B 30 03,
 * gives 0x08.
 */
private static byte CalXOR(byte[] Data, int length)
{
	byte XORValue = 0;
	for (int i = 0; i < length; i++)
	{
		XORValue ^= Data[i];
	}
	return XORValue;
}
//将byte类型转为String类型
public static String ByteToString(byte by) {
    // The & 0xFF keeps a negative byte from sign-extending, so (byte)0xA5 gives "a5", upper-cased
    // below to "A5 "; a single digit such as 5 is padded to "05 ". The trailing space separates
    // bytes in the RecordInfo log.
    String hex = Integer.toHexString(by & 0xFF);
    if (hex.length() == 1) {
      hex = '0' + hex;
    }
    return hex.toUpperCase() + " ";
  }
//将byte数组转成String类型
public static String ByteArrayToString(byte[] by)
{
	// Same hex form as ByteToString but with no separator, so {0x0A, 0xFF} gives "0AFF"; an empty
	// array gives an empty string.
	String str = "";
	for (int i=0; i<by.length; i++)
	{
		String hex = Integer.toHexString(by[i] & 0xFF);
	    if (hex.length() == 1)
	    {
	    	hex = '0' + hex;
	    }
	    str += hex.toUpperCase();
	}
	return str;
}

/**
 * Runs the handshake for a frame already sent: reads three bytes, expects ACK first, then answers
 * with ENQ and the two address digits. Unlike CommandEX_Addr it reads no reply frame afterwards.
 * Returns -11 on NAK, Bad_CheckAck on any other first byte, or the error from ReceiveData or
 * SendData. It appends RX and TX lines to RecordInfo[0], which the caller must already have set.
 */
private static int K720_AckEnq(byte MacAddr,String[] RecordInfo)
{
	int re = 0;
	byte[] SendBuf = new byte[3];
	byte[] Address = new byte[2];
	byte[] RecvBuf = new byte[10];
	if (null == mInputStream || null == mOutputStream)
    {
		return Bad_CommOpen;
    }
	if (MacAddr < 0x0 || MacAddr > 0xf)
	{
		return Bad_Parameter;
	}
	// Addresses 0 to 9 become "0" plus the digit and 10 to 15 become "1" plus the last digit, as
	// two ASCII bytes: 7 gives 30 37 and 12 gives 31 32.
	if(MacAddr >= 0x00 && MacAddr <= 0x09)
	{
		Address[0] = 0x30;
		Address[1] = (byte)(0x30+MacAddr);
	}
	else
	{
		Address[0] = 0x31;
		Address[1] = (byte)(0x30+MacAddr-0x0a);
	}
	// Only the first of the three bytes decides the outcome; the other two are logged but not
	// compared.
	re = ReceiveData(RecvBuf, 3);
	if (re != OK)
		return re;
	RecordInfo[0] += "RX: ";
	RecordInfo[0] += ByteToString(RecvBuf[0]);
	RecordInfo[0] += ByteToString(RecvBuf[1]);
	RecordInfo[0] += ByteToString(RecvBuf[2]);
	RecordInfo[0] += "\r\n";
	if (RecvBuf[0] == NAK)
		return -11;
	if (RecvBuf[0] != ACK)
		return Bad_CheckAck;

	SendBuf[0] = ENQ;
	SendBuf[1] = Address[0];
	SendBuf[2] = Address[1];
	// The TX line is logged only after the write succeeds, so a failed ENQ leaves just the RX line
	// in the log.
	re = SendData(SendBuf, 3);
	if (re != OK)
	{
		return re;		
	}
	RecordInfo[0] += "TX: ";
	RecordInfo[0] += ByteToString(SendBuf[0]);
	RecordInfo[0] += ByteToString(SendBuf[1]);
	RecordInfo[0] += ByteToString(SendBuf[2]);
	RecordInfo[0] += "\r\n";
	return OK;
}
/**
 * Performs the reply side of one command: ACK check, ENQ with the address, then reads the reply
 * frame into RecvData and stores its total size in Recvlength[0]. RecvData gets the 5-byte header
 * at indices 0 to 4, followed by the payload, ETX and XOR byte, so a frame whose length field is L
 * has total size L + 7. Any failure returns a code and leaves Recvlength[0] unchanged.
 */
private static int CommandEX_Addr(byte MacAddr, byte[] RecvData, int[] Recvlength,String[] RecordInfo)
{
	int re = 0;
	int len =0;
	byte[] Temp = new byte[4];
	byte[] Address = new byte[2];
	// Staging buffer of 500 bytes; the payload plus ETX and the check byte must fit here.
	byte[] RecvBuf=new byte[500];
	if (null == mInputStream || null == mOutputStream)
    {
		return Bad_CommOpen;
    }
	//第一步和第二步：地址确认
	if (MacAddr < 0x0 || MacAddr > 0xf)
	{
		return Bad_Parameter;
	}
	if(MacAddr >= 0x00 && MacAddr <= 0x09)
	{
		Address[0] = 0x30;
		Address[1] = (byte)(0x30+MacAddr);
	}
	else
	{
		Address[0] = 0x31;
		Address[1] = (byte)(0x30+MacAddr-0x0a);
	}
	// The three bytes after the command are the ACK and two more bytes; as in K720_AckEnq only the
	// first is checked.
	re = ReceiveData(RecvBuf, 3);
	if (re != OK)
	{
		return re;
	}
	
	RecordInfo[0] += "RX: ";
	RecordInfo[0] += ByteToString(RecvBuf[0]);
	RecordInfo[0] += ByteToString(RecvBuf[1]);
	RecordInfo[0] += ByteToString(RecvBuf[2]);
	RecordInfo[0] += "\r\n";
	if (RecvBuf[0] == NAK)
	{
		return -11;
	}
	if (RecvBuf[0] != ACK)
		return Bad_CheckAck;
	
	Temp[0] = ENQ;
	Temp[1] = Address[0];
	Temp[2] = Address[1];
	re = SendData(Temp , 3);	
	if (re != OK)
	{
		return re;	
	}
	RecordInfo[0] += "TX: ";
	RecordInfo[0] += ByteToString(Temp[0]);
	RecordInfo[0] += ByteToString(Temp[1]);
	RecordInfo[0] += ByteToString(Temp[2]);
	RecordInfo[0] += "\r\n";
	//第三步，接收数据
	try
	{
		// Waits 30 ms after the ENQ before polling for the reply header; an interrupt is only
		// printed and the exchange continues.
		Thread.sleep(30);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	// The header is STX, the two address digits and a big-endian length. On any failure below, the
	// five logged bytes are whatever RecvBuf holds, which can include the earlier ACK bytes.
	re = ReceiveData(RecvBuf, 5);
	if (re != OK)
	{
		RecordInfo[0] += "RX: ";
		for (int i = 0; i < 5; i++)
		{
			RecordInfo[0] += ByteToString(RecvBuf[i]);
		}
		RecordInfo[0] += "\r\n";
		return re;
	}
	
	if (RecvBuf[0] != STX)
	{
		RecordInfo[0] += "RX: ";
		for (int i = 0; i < 5; i++)
		{
			RecordInfo[0] += ByteToString(RecvBuf[i]);
		}
		RecordInfo[0] += "\r\n";
		return Bad_CheckSTX;
	}
	
	// The reply must come from the same address that was polled, otherwise ERR is returned.
	if (RecvBuf[1] != Address[0] || RecvBuf[2] != Address[1])
	{
		RecordInfo[0] += "RX: ";
		for (int i = 0; i < 5; i++)
		{
			RecordInfo[0] += ByteToString(RecvBuf[i]);
		}
		RecordInfo[0] += "\r\n";
		return ERR;
	}
	//获取数据包的长度
	if (RecvBuf[3] < 0 && RecvBuf[4] >= 0)
	{
		len = ((RecvBuf[3]+256)*256+RecvBuf[4]+2);
	}
	else if (RecvBuf[3] >= 0 && RecvBuf[4] < 0)
	{
		len = (RecvBuf[3]*256+(RecvBuf[4]+256) +2);
	}
	else if (RecvBuf[3] < 0 && RecvBuf[4] < 0)
	{
		len = (((RecvBuf[3]+256) * 256) +(RecvBuf[4]+256)+2);
	}
	else
	{
		len = (RecvBuf[3]*256+RecvBuf[4] +2);
	}
	// The payload must fit RecvBuf and the whole frame, len + 5, must fit the caller's RecvData.
	// With the 40-byte RecvData of the card methods that allows a length field of at most 33,
	// since 33 + 2 + 5 = 40.
	if (len > RecvBuf.length || len + 5 > RecvData.length)
	{
		RecordInfo[0] += "RX: ";
		for (int i = 0; i < 5; i++)
		{
			RecordInfo[0] += ByteToString(RecvBuf[i]);
		}
		RecordInfo[0] += "\r\n";
		return Bad_ReceiveData_Len;
	}

	//第四步，复制数据
	CopyArray(RecvData, 0, RecvBuf, 0, 5);

	// The header is copied into RecvData before RecvBuf is reused for the rest of the frame, which
	// would otherwise overwrite it.
	re = ReceiveData(RecvBuf, len);
	if (re != OK)
	{
		return re;
	}
	// The payload goes in after the header, so RecvData index 5 is the first byte after the length
	// field.
	CopyArray(RecvData, 5, RecvBuf, 0, len);
	RecordInfo[0] += "RX: ";
	for (int i = 0; i < len+5; i++)
	{		
		RecordInfo[0] += ByteToString(RecvData[i]);
	}
	RecordInfo[0] += "\r\n";
	// Total frame size; callers subtract 10 from it to get the data length of a reply whose data
	// starts at index 8, and 11 when data starts at 9.
	Recvlength[0] = len + 5;
	return OK;
}

/**
 * The port is always opened at 9600 baud. Exceptions are printed and Bad_CommOpen is returned.
 */
public static int K720_CommOpen(String StrPort)
{
	int re = OK;
	try{
		open(StrPort,9600);
	}
	catch (SecurityException e){
		e.printStackTrace();
		re = Bad_CommOpen;
	}
	catch (IOException e)
	{
		e.printStackTrace();
		re = Bad_CommOpen;
	}
	catch (InvalidParameterException e)
    {
		e.printStackTrace();
		re = Bad_CommOpen;
    }
	
	return re;
}
/**
 * Same as K720_CommOpen but with a caller-chosen baud rate, and it also prints which exception
 * kind stopped the open.
 */
public static int K720_CommOpenWithBaud(String StrPort, int Baudate)
{
	int re = OK;
	try{
		open(StrPort,Baudate);
	}
	catch (InvalidParameterException e)
    {
		System.out.println("Open InvalidParameterException");
		e.printStackTrace();
		re = Bad_CommOpen;
    }
	catch (SecurityException e){
		System.out.println("Open SecurityException");
		e.printStackTrace();
		re = Bad_CommOpen;
	}
	catch (IOException e)
	{
		System.out.println("Open IOException");
		e.printStackTrace();
		re = Bad_CommOpen;
	}
		
	return re;
}

/**
 * This fails if called before a successful open. The static streams are cleared, so later calls
 * return Bad_CommOpen.
 */
public static int K720_CommClose()
{
	open_Serial.CloseCom();
	open_Serial  = null;
	mInputStream = null;
	mOutputStream = null;
	return OK;
}

/**
 * Puts VERSION into strVersion[0] and returns OK; the array needs at least one element.
 */
public static int K720_GetDllVersion(String[] strVersion)
{
	strVersion[0] = VERSION;
	return OK;
}

/**
 * Sends payload 3B 30 and returns OK when the reply status is 'P'. The reply checks run in an
 * order shared by the S50, S70, UL and CPU methods: byte 6 must echo the first command byte (else
 * ERR), status 'N' with error byte 0 gives Bad_Parameter, and any other non-'P' status returns
 * byte 8 as 0 to 255. Example: status 'N' with byte 8 = 0x41 returns 65, which ErrorCode(65, 1)
 * shows as "Detect Card Failed".
 */
public static int K720_S50DetectCard(byte MacAddr,String[] RecordInfo)
{
	// A RecvBuf of 40 bounds the reply: CommandEX_Addr refuses any frame longer than 40 bytes with
	// Bad_ReceiveData_Len.
	byte[] SendBuf = new byte[10];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet=0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	// Length field 00 02 counts the payload bytes between the length and ETX, here 3B and 30.
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x02;
	SendBuf[5] = 0x3b;
	SendBuf[6] = 0x30;
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);
	nSendLen = 9;
	nRet = SendData(SendBuf , nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	// RecordInfo[0] is replaced here, not appended, so after the call it holds only this
	// exchange's log, to which CommandEX_Addr adds the rest. If SendData fails, nothing is logged.
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet = CommandEX_Addr(MacAddr,RecvBuf,msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}
	// Byte 6 is the first reply byte after the status byte at 5; it must echo 3B.
	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}
	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}
	if (RecvBuf[5] != 'P')
	{
		// The & 0xFF turns a device error byte such as 0x90 into 144 rather than -112, so device
		// errors come back non-negative while this class's own codes are negative.
		return RecvBuf[8] & 0xFF;
	}

	return OK;
}
/**
 * Sends 3B 31 and, on status 'P', copies the reply's data bytes, from index 8 up to the ETX, into
 * CardID. The count is total frame size minus 10: a reply with length field 7 (status at 5, bytes
 * 6 and 7, then four data bytes) has 14 bytes in all and gives 4. CardID's length caps the copy
 * through CopyArray.
 */
public static int K720_S50GetCardID(byte MacAddr, byte[] CardID,String[] RecordInfo )
{
	byte[] SendBuf = new byte[10];
	byte[] RecvBuf = new byte[40];

	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x02;
	SendBuf[5] = 0x3b;
	SendBuf[6] = 0x31;
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);
	nSendLen = 9;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0]= "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	// Nothing is copied on the error paths above, so CardID keeps its old contents unless OK is
	// returned.
	CopyArray(CardID,0,RecvBuf, 8,msgDataLen[0]-10);

	return OK;
}
/**
 * Sends 3B 32 with the sector number, key type and six key bytes, ten payload bytes in all, hence
 * length 0x0A. SectorAddr and _KeyType go out as given, with no range check in this method.
 */
public static int K720_S50LoadSecKey(byte MacAddr, byte SectorAddr, byte _KeyType, byte[] _Key,String[] RecordInfo )
{
	byte[] SendBuf = new byte[18];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;

	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x0A;
	SendBuf[5] = 0x3b;
	SendBuf[6] = 0x32;
	SendBuf[7] = SectorAddr;
	SendBuf[8] = _KeyType;
	// Exactly six key bytes are taken from _Key; a shorter array leaves the rest of the key field
	// zero, since CopyArray trims rather than throws.
	CopyArray(SendBuf, 9, _Key, 0, 6);
	SendBuf[15] = 0x03;
	SendBuf[16] = CalXOR(SendBuf, 16);
	nSendLen = 17;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}
/**
 * Reads one block addressed by the absolute block number SectorAddr*4 + BlockAddr, so sector 2
 * block 1 is 9. Neither argument is range-checked here, and the result is cut to a byte, so sector
 * 64 block 0 becomes 0.
 */
public static int K720_S50ReadBlock(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData,String[] RecordInfo)
{
	byte[] SendBuf = new byte[11];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x03;
	SendBuf[5] = 0x3b;
	SendBuf[6] = 0x33;
	SendBuf[7] = (byte)(SectorAddr * 4 + BlockAddr);
	SendBuf[8] = 0x03;
	SendBuf[9] = CalXOR(SendBuf, 9);
	nSendLen = 10;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}
	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	// The data starts at index 8 and runs msgDataLen[0] - 10 bytes; BlockData's length caps the
	// copy.
	CopyArray(BlockData, 0, RecvBuf, 8, msgDataLen[0]-10);
	return OK;
}
/**
 * Writes 16 bytes from BlockData to block SectorAddr*4 + BlockAddr. The payload is 3B 34, the
 * block number and the 16 bytes, 19 in all, hence length 0x13; the frame uses 26 of SendBuf's 27
 * slots.
 */
public static int K720_S50WriteBlock(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData,String[] RecordInfo)
{
	byte[] SendBuf = new byte[27];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x13;
	SendBuf[5] = 0x3b;
	SendBuf[6] = 0x34;
	SendBuf[7] = (byte)(SectorAddr * 4 + BlockAddr);
	// If BlockData holds fewer than 16 bytes, the rest of the block is sent as zeros.
	CopyArray(SendBuf, 8, BlockData, 0, 16);
	SendBuf[24] = 0x03;
	SendBuf[25] = CalXOR(SendBuf, 25);
	nSendLen = 26;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}
	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}
/**
 * Builds a 16-byte layout from the first four bytes of BlockData and sends it with command 3B 35:
 * the value, its bitwise inverse, the value again, then the block number, its inverse, the number
 * and its inverse. Example: value 01 00 00 00 for block 9 gives 01 00 00 00 FE FF FF FF 01 00 00
 * 00 09 F6 09 F6.
 */
public static int K720_S50InitValue(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData,String[] RecordInfo)
{
	byte[] SendBuf = new byte[27];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}

	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x13;
	SendBuf[5] = 0x3b;
	SendBuf[6] = 0x35;
	SendBuf[7] = (byte)(SectorAddr * 4 + BlockAddr);
	CopyArray(SendBuf, 8, BlockData,0,4);
	for (int i = 0; i < 4; i++)
	{
		// BlockData needs at least four bytes, because this loop indexes it directly rather than
		// through CopyArray.
		SendBuf[12 + i] = (byte)~BlockData[i];
	}
	CopyArray(SendBuf, 16, BlockData,0,4);
	for (int i = 0; i < 4; i++)
	{
		// Even slots take the block number and odd slots its inverse; the inverse is taken on the
		// int before the cast, which gives the same low byte.
		if (i % 2 == 0)
			SendBuf[20 + i] = (byte) (SectorAddr * 4 + BlockAddr);
		else
			SendBuf[20 + i] = (byte) (~(SectorAddr * 4 + BlockAddr));
	}
	SendBuf[24] = 0x03;
	SendBuf[25] = CalXOR(SendBuf, 25);
	nSendLen = 26;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}

/**
 * Sends 3B 36, the block number and four bytes from BlockData: seven payload bytes, hence length
 * 0x07, in a 14-byte frame. The four bytes go out in the order they sit in BlockData.
 */
public static int K720_S50Increment(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData,String[] RecordInfo)
{
	byte[] SendBuf = new byte[27];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x07;
	SendBuf[5] = 0x3b;
	SendBuf[6] = 0x36;
	SendBuf[7] = (byte)(SectorAddr * 4 + BlockAddr);
	CopyArray(SendBuf, 8, BlockData, 0,4);
	SendBuf[12] = 0x03;
	SendBuf[13] = CalXOR(SendBuf, 13);
	nSendLen = 14;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0]  = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";

	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}
/**
 * Identical to K720_S50Increment except for the second command byte, 37 instead of 36; the reply
 * handling is the same.
 */
public static int K720_S50Decrement(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData,String[] RecordInfo)
{
	byte[] SendBuf = new byte[27];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}

	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x07;
	SendBuf[5] = 0x3b;
	SendBuf[6] = 0x37;
	SendBuf[7] = (byte)(SectorAddr * 4 + BlockAddr);
	CopyArray(SendBuf, 8, BlockData, 0,4);
	SendBuf[12] = 0x03;
	SendBuf[13] = CalXOR(SendBuf, 13);
	nSendLen = 14;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";

	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}

/**
 * Sends the two-byte payload 3B 38 and only checks the reply status; no data is copied.
 */
public static int K720_S50Halt(byte MacAddr,String[] RecordInfo )
{
	byte[] SendBuf = new byte[10];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;

	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}

	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x02;
	SendBuf[5] = 0x3b;
	SendBuf[6] = 0x38;
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);
	nSendLen = 9;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";

	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}

/**
 * Same exchange as K720_S50DetectCard with first command byte 3C instead of 3B, so the reply must
 * echo 3C in byte 6.
 */
public static int K720_S70DetectCard(byte MacAddr,String[] RecordInfo )
{
	byte[] SendBuf = new byte[10];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}

	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x02;
	SendBuf[5] = 0x3c;
	SendBuf[6] = 0x30;
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);
	nSendLen = 9;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";

	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}
/**
 * Same as K720_S50GetCardID under command group 3C; the number of ID bytes comes from the reply
 * frame, not from a fixed size.
 */
public static int K720_S70GetCardID(byte MacAddr, byte[] CardID,String[] RecordInfo)
{
	byte[] SendBuf = new byte[10];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;

	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x02;
	SendBuf[5] = 0x3c;
	SendBuf[6] = 0x31;
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);
	nSendLen = 9;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";

	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	CopyArray(CardID,0, RecvBuf, 8, msgDataLen[0]-10);
	return OK;
}
/**
 * Same frame as K720_S50LoadSecKey under 3C; the raw SectorAddr goes out without the range checks
 * the S70 block methods apply.
 */
public static int K720_S70LoadSecKey(byte MacAddr, byte SectorAddr, byte _KeyType, byte[] _Key,String[] RecordInfo)
{
	byte[] SendBuf = new byte[18];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x0A;
	SendBuf[5] = 0x3c;
	SendBuf[6] = 0x32;
	SendBuf[7] = SectorAddr;
	SendBuf[8] = _KeyType;
	CopyArray(SendBuf, 9, _Key,0,6);
	SendBuf[15] = 0x03;
	SendBuf[16] = CalXOR(SendBuf, 16);
	nSendLen = 17;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet= CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}
	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}
/**
 * Unlike the S50 version it validates and maps the address: sectors 0 to 31 allow blocks 0 to 3
 * and map to SectorAddr*4 + BlockAddr (0 to 127), while sectors 32 to 39 allow blocks 0 to 15 and
 * map to 128 + (SectorAddr-32)*16 + BlockAddr (128 to 255). Any other pair returns Bad_Parameter
 * before anything is sent.
 */
public static int K720_S70ReadBlock(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData,String[] RecordInfo)
{
	byte[] SendBuf = new byte[11];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	// Blocks 0 to 15 are allowed here; the tighter 0 to 3 limit for the lower sectors follows
	// below.
	if (BlockAddr < 0 || BlockAddr > 15)
	{
		return Bad_Parameter;
	}
	if (SectorAddr < 0 || SectorAddr > 39)
	{
		return Bad_Parameter;
	}
	byte Addr;
	if (SectorAddr >= 0 && SectorAddr <= 31)
	{
		if (BlockAddr > 3)
		{
			return Bad_Parameter;
		}
		Addr = (byte)(SectorAddr * 4 + BlockAddr);
	}
	else
	{
		// Sector 39 block 15 gives 7*16 + 128 + 15 = 255, which the byte cast stores as 0xFF;
		// sector 32 block 0 gives 0x80, right after sector 31 block 3 at 127.
		Addr = (byte)((SectorAddr - 32) * 16 + 0x80 + BlockAddr);
	}
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x03;
	SendBuf[5] = 0x3c;
	SendBuf[6] = 0x33;
	SendBuf[7] = Addr;
	SendBuf[8] = 0x03;
	SendBuf[9] = CalXOR(SendBuf, 9);
	nSendLen = 10;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet= CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}
	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	// The returned data is copied only after all three reply checks pass.
	CopyArray(BlockData, 0, RecvBuf, 8, msgDataLen[0]-10);
	return OK;
}
/**
 * Writes 16 bytes from BlockData to the block chosen by the same sector/block mapping as
 * K720_S70ReadBlock, with command 3C 34 and length 0x13.
 */
public static int K720_S70WriteBlock(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData,String[] RecordInfo)
{
	byte[] SendBuf = new byte[27];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}	
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	
	if (BlockAddr < 0 || BlockAddr > 15)
	{
		return Bad_Parameter;
	}
	if (SectorAddr < 0 || SectorAddr > 39)
	{
		return Bad_Parameter;
	}
	byte Addr;
	if (SectorAddr >= 0 && SectorAddr <= 31)
	{
		if (BlockAddr > 3)
		{
			return Bad_Parameter;
		}
		Addr = (byte)(SectorAddr * 4 + BlockAddr);
	}
	else
	{
		Addr = (byte)((SectorAddr - 32) * 16 + 0x80 + BlockAddr);
	}
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x13;
	SendBuf[5] = 0x3c;
	SendBuf[6] = 0x34;
	SendBuf[7] = Addr;
	// Zeros fill any part of the 16 bytes that BlockData lacks.
	CopyArray(SendBuf, 8, BlockData, 0,16);
	SendBuf[24] = 0x03;
	SendBuf[25] = CalXOR(SendBuf, 25);
	nSendLen = 26;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet= CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}
/**
 * Same value layout as K720_S50InitValue under command 3C 35, except that the address bytes use
 * the mapped Addr, so sector 32 block 0 ends the layout with 80 7F 80 7F.
 */
public static int K720_S70InitValue(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData,String[] RecordInfo)
{
	byte[] SendBuf = new byte[27];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
	
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	if (BlockAddr < 0 || BlockAddr > 15)
	{
		return Bad_Parameter;
	}
	if (SectorAddr < 0 || SectorAddr > 39)
	{
		return Bad_Parameter;
	}
	byte Addr;
	if (SectorAddr >= 0 && SectorAddr <= 31)
	{
		if (BlockAddr > 3)
		{
			return Bad_Parameter;
		}
		Addr = (byte)(SectorAddr * 4 + BlockAddr);
	}
	else
	{
		Addr = (byte)((SectorAddr - 32) * 16 + 0x80 + BlockAddr);
	}
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x13;
	SendBuf[5] = 0x3c;
	SendBuf[6] = 0x35;
	SendBuf[7] = Addr;
	CopyArray(SendBuf, 8, BlockData, 0,4);
	// As in the S50 version, BlockData must hold at least four bytes for this direct indexing.
	for (int i = 0; i < 4; i++)
	{
		SendBuf[12 + i] = (byte)~BlockData[i];
	}
	CopyArray(SendBuf, 16,BlockData,0,4);
	for (int i = 0; i < 4; i++)
	{
		if (i % 2 == 0)
			SendBuf[20 + i] = Addr;
		else
			SendBuf[20 + i] = (byte) (~Addr);
	}
	SendBuf[24] = 0x03;
	SendBuf[25] = CalXOR(SendBuf, 25);
	nSendLen = 26;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet= CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}
	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}
/**
 * Sends 3C 36, the mapped block number and four bytes of BlockData after the same range checks as
 * K720_S70ReadBlock.
 */
public static int K720_S70Increment(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData,String[] RecordInfo)
{
	byte[] SendBuf = new byte[27];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	if (BlockAddr < 0 || BlockAddr > 15)
	{
		return Bad_Parameter;
	}
	if (SectorAddr < 0 || SectorAddr > 39)
	{
		return Bad_Parameter;
	}
	byte Addr;
	if (SectorAddr >= 0 && SectorAddr <= 31)
	{
		if (BlockAddr > 3)
		{
			return Bad_Parameter;
		}
		Addr = (byte)(SectorAddr * 4 + BlockAddr);
	}
	else
	{
		Addr = (byte)((SectorAddr - 32) * 16 + 0x80 + BlockAddr);
	}
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x07;
	SendBuf[5] = 0x3c;
	SendBuf[6] = 0x36;
	SendBuf[7] = Addr;
	CopyArray(SendBuf, 8, BlockData, 0,4);
	SendBuf[12] = 0x03;
	SendBuf[13] = CalXOR(SendBuf, 13);
	nSendLen = 14;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet= CommandEX_Addr(MacAddr, RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}

/**
 * Same as K720_S70Increment with 37 as the second command byte.
 */
public static int K720_S70Decrement(byte MacAddr, byte SectorAddr, byte BlockAddr, byte[] BlockData,String[] RecordInfo)
{
	byte[] SendBuf = new byte[27];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	if (BlockAddr < 0 || BlockAddr > 15)
	{
		return Bad_Parameter;
	}
	if (SectorAddr < 0 || SectorAddr > 39)
	{
		return Bad_Parameter;
	}
	byte Addr;
	if (SectorAddr >= 0 && SectorAddr <= 31)
	{
		if (BlockAddr > 3)
		{
			return Bad_Parameter;
		}
		Addr = (byte)(SectorAddr * 4 + BlockAddr);
	}
	else
	{
		Addr = (byte)((SectorAddr - 32) * 16 + 0x80 + BlockAddr);
	}
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x07;
	SendBuf[5] = 0x3c;
	SendBuf[6] = 0x37;
	SendBuf[7] = Addr;
	CopyArray(SendBuf, 8, BlockData ,0,4);
	SendBuf[12] = 0x03;
	SendBuf[13] = CalXOR(SendBuf, 13);
	nSendLen = 14;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet= CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}
	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}
/**
 * Payload 3C 38; only the reply status is checked.
 */
public static int K720_S70Halt(byte MacAddr,String[] RecordInfo)
{
	byte[] SendBuf = new byte[10];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;

	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x02;
	SendBuf[5] = 0x3c;
	SendBuf[6] = 0x38;
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);
	nSendLen = 9;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet= CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}
	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}
	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}
	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}

/**
 * Detect command under group 3D; reply handling matches K720_S50DetectCard.
 */
public static int K720_ULDetectCard(byte MacAddr,String[] RecordInfo)
{
	byte[] SendBuf = new byte[10];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x02;
	SendBuf[5] = 0x3d;
	SendBuf[6] = 0x30;
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);
	nSendLen = 9;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet= CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}
/**
 * Sends 3D 31 and copies the reply's data bytes into CardID as K720_S50GetCardID does, so CardID
 * should be sized for the longest ID the device returns; longer data is trimmed to CardID's
 * length.
 */
public static int K720_ULGetCardID(byte MacAddr, byte[] CardID,String[] RecordInfo)
{
	byte[] SendBuf = new byte[10];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}

	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;

	SendBuf[4] = 0x02;
	SendBuf[5] = 0x3d;
	SendBuf[6] = 0x31;
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);
	nSendLen = 9;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";

	nRet= CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	CopyArray(CardID,0,RecvBuf, 8,msgDataLen[0]-10);
	return OK;
}
/**
 * Sends 3D 32 with PageAddr, which must be 0 to 15; unlike the S50 and S70 reads it takes a single
 * page number rather than a sector and block.
 */
public static int K720_ULReadBlock(byte MacAddr, byte PageAddr, byte[] BlockData,String[] RecordInfo)
{
	byte[] SendBuf = new byte[11];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}

	else
		return Bad_Parameter;
	if (PageAddr < 0 || PageAddr > 15)
	{
		return Bad_Parameter;
	}
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x03;
	SendBuf[5] = 0x3d;
	SendBuf[6] = 0x32;
	SendBuf[7] = PageAddr;
	SendBuf[8] = 0x03;
	SendBuf[9] = CalXOR(SendBuf, 9);
	nSendLen = 10;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";

	nRet= CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	// The page data runs from index 8 for msgDataLen[0] - 10 bytes, capped by BlockData's length.
	CopyArray(BlockData,0, RecvBuf,8,msgDataLen[0]-10);
	return OK;
}
/**
 * Sends 3D 34 as a nine-byte frame; only the reply status is checked.
 */
public static int K720_ULHalt(byte MacAddr,String[] RecordInfo)
{
	byte[] SendBuf = new byte[27];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x00 && MacAddr <= 0x0f)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}

	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x02;
	SendBuf[5] = 0x3d;
	SendBuf[6] = 0x34;
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);
	nSendLen = 9;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";

	nRet= CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}
	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	return OK;
}

/**
 * Sends 47 30 and, on status 'P', copies the data bytes from index 8 into szATR, trimmed to
 * szATR's length. CommandEX_Addr refuses a reply longer than 40 bytes in total, so at most 30 data
 * bytes can come back.
 */
public static int K720_CPUCardPowerOn( byte MacAddr,byte[] szATR,String[] RecordInfo)
{
	byte[] SendBuf = new byte[11];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x0 && MacAddr <= 0xf)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x02;
	SendBuf[5] = 0x47;
	SendBuf[6] = 0x30;
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);

	nSendLen = 9;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";

	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	CopyArray(szATR,0,RecvBuf, 8,msgDataLen[0]-10);
	return OK;
}

/**
 * Wraps _datalen bytes of _APDUData with SCH and a two-byte big-endian data length under command
 * 47 33. The frame length field is 5 + _datalen, counting 47, 33, SCH and the two length bytes; a
 * 5-byte APDU gives length 10 and a 17-byte frame. The 300-byte SendBuf limits _datalen to 288.
 */
public static int K720_CPUAPDU(byte MacAddr,byte SCH, int _datalen,byte[] _APDUData, byte[] RCH, byte[] _exData, int[] recvlen,String[] RecordInfo)
{	
	byte[] SendBuf = new byte [300];
	byte[] RecvBuf = new byte [300];


	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	int templen = 5 + _datalen;
	SendBuf[0] = STX;
	if (MacAddr >= 0x0 && MacAddr <= 0xf)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	// Division and remainder by 256 split the length big-endian, so 300 gives 01 2C.
	SendBuf[3] = (byte)(templen / 256);
	SendBuf[4] = (byte)(templen % 256);
	SendBuf[5] = 0x47;
	SendBuf[6] = 0x33;
	SendBuf[7] = SCH;
	SendBuf[8] = (byte)(_datalen / 256);
	SendBuf[9] = (byte)(_datalen % 256);
	// _APDUData must hold at least _datalen bytes for the full command to go out; CopyArray trims
	// a shorter array and the gap is sent as zeros.
	CopyArray(SendBuf, 10,_APDUData,0,_datalen);
	SendBuf[10 + _datalen] = 0x03;
	SendBuf[11 + _datalen] = CalXOR(SendBuf, 11 + _datalen);
	nSendLen = 12 + _datalen;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	// A RecvBuf of 300 lets CommandEX_Addr accept reply frames of up to 300 bytes, well above the
	// 40 of the card methods.
	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}

	if (RecvBuf[6] != SendBuf[5])
	{
		return ERR;
	}

	if (RecvBuf[5] == 'N' && RecvBuf[8] == 0)
	{
		return Bad_Parameter;		
	}

	if (RecvBuf[5] != 'P')
	{
		return RecvBuf[8] & 0xFF;
	}
	// The reply carries one byte at index 8 before the response data, so data starts at 9 and runs
	// total minus 11 bytes; a 20-byte frame yields 9 bytes, indices 9 to 17, before ETX and XOR.
	RCH[0] = RecvBuf[8];
	recvlen[0] = msgDataLen[0] - 11;
	CopyArray(_exData, 0, RecvBuf, 9, recvlen[0]);
	return OK;
}

/**
 * Frames p_Cmd as the payload and runs only the ACK/ENQ handshake through K720_AckEnq. No reply
 * frame is read, so any reply the device then sends stays in the input stream until the next
 * SendData drains it. length must be 0 to 13, because the frame needs 7 + length bytes and SendBuf
 * has 20.
 */
public static int K720_SendCmd(byte MacAddr, byte[] p_Cmd, int length,String[] RecordInfo)
{
	byte[] SendBuf = new byte[20];
	
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x0 && MacAddr <= 0xf)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = (byte) (length / 256);
	SendBuf[4] = (byte) (length % 256);
	for (int i = 0; i < length; i++)
	{
		SendBuf[5 + i] = p_Cmd[i];
	}
	SendBuf[5 + length] = 0x03;
	SendBuf[6 + length] = CalXOR(SendBuf, 6 + length);
	nSendLen = 7 + length;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	// K720_AckEnq appends its lines to the TX line set just above.
	nRet = K720_AckEnq(MacAddr,RecordInfo);
	if (nRet != OK)
	{
		return nRet;		
	}

	return OK;
}

/**
 * Sends the two ASCII bytes 'R' 'F' and requires byte 6 of the reply to be 'F'. Status byte 5 must
 * be 'S' for success; otherwise byte 7 is returned as 0 to 255. There is no 'N' special case here,
 * unlike the card methods.
 */
public static int K720_Query(byte MacAddr, byte[] StateInfo,String[] RecordInfo)
{
	byte[] SendBuf = new byte[20];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x0 && MacAddr <= 0xf)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x02;
	SendBuf[5] = 'R';
	SendBuf[6] = 'F';
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);
	nSendLen = 9;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet = CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}
	if (RecvBuf[6] != 'F')
	{
		return ERR;
	}
	if (RecvBuf[5] != 'S')
	{
		return RecvBuf[7] & 0xFF;
	}
	// Three state bytes from index 7 go into StateInfo; CopyArray trims them to a shorter array.
	CopyArray(StateInfo, 0, RecvBuf, 7, 3);
	return OK;
}
/**
 * Sends 'A' 'P' and applies the same reply checks as K720_Query, including the 'F' test on byte 6,
 * but copies four state bytes instead of three.
 */
public static int K720_SensorQuery(byte MacAddr, byte[] StateInfo,String[] RecordInfo)
{
	byte[] SendBuf = new byte[20];
	byte[] RecvBuf = new byte[40];
	int[] msgDataLen = new int[2];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x0 && MacAddr <= 0xf)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x02;
	SendBuf[5] = 'A';
	SendBuf[6] = 'P';
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);
	nSendLen = 9;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet =CommandEX_Addr(MacAddr,RecvBuf, msgDataLen,RecordInfo);
	if (nRet != OK)
	{
		return nRet;
	}
	if (RecvBuf[6] != 'F')
	{
		return ERR;
	}
	if (RecvBuf[5] != 'S')
	{
		return RecvBuf[7] & 0xFF;
	}
	CopyArray(StateInfo, 0, RecvBuf, 7, 4);
	return OK;

}
/**
 * Sends 'R' 'S' and does the ACK/ENQ handshake itself with ReceiveDatatest, so the ACK must arrive
 * within about 60 ms. A NAK is not singled out: any first byte other than ACK gives Bad_CheckAck.
 * No reply frame is read afterwards.
 */
public static int K720_AutoTestMac(byte MacAddr,String[] RecordInfo)
{
	byte[] SendBuf = new byte[20];
	byte[] RecvBuf = new byte[200];
	int nSendLen = 0;
	int nRet = 0;
	SendBuf[0] = STX;
	if (MacAddr >= 0x0 && MacAddr <= 0xf)
	{
		if(MacAddr >= 0x00 && MacAddr <= 0x09)
		{
			SendBuf[1] = 0x30;
			SendBuf[2] = (byte)(0x30+MacAddr);
		}
		else
		{
			SendBuf[1] = 0x31;
			SendBuf[2] = (byte)(0x30+MacAddr-0x0a);
		}
	}
	else
		return Bad_Parameter;
	SendBuf[3] = 0x00;
	SendBuf[4] = 0x02;
	SendBuf[5] = 'R';
	SendBuf[6] = 'S';
	SendBuf[7] = 0x03;
	SendBuf[8] = CalXOR(SendBuf, 8);
	nSendLen = 9;
	nRet = SendData(SendBuf, nSendLen);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] = "TX: ";
	for (int i = 0; i < nSendLen; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	nRet = ReceiveDatatest(RecvBuf, 3);
	if(nRet!=OK)
	{
		return nRet;
	}
	RecordInfo[0] += "RX: ";
	for (int i = 0; i < 3; i++)
	{
		RecordInfo[0] += ByteToString(RecvBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	if (RecvBuf[0] != ACK)
	{
		return Bad_CheckAck;
	}
	// Overwriting STX with ENQ turns the first three bytes of the command frame into ENQ plus the
	// address digits already at indices 1 and 2.
	SendBuf[0] = ENQ;

	nRet = SendData(SendBuf, 3);
	if (nRet != OK)
	{
		return nRet;
	}
	RecordInfo[0] += "TX: ";
	for (int i = 0; i < 3; i++)
	{
		RecordInfo[0] += ByteToString(SendBuf[i]);
	}
	RecordInfo[0] += "\r\n";
	return OK;
}
/**
 * Maps a return code to text: LanguageFlag 0 selects the escaped-Unicode table and any other value
 * selects the English one. Negative numbers are this class's own codes and positive ones are
 * device error bytes passed on by the command methods. An unmatched code gives an empty string
 * from the first table and "Undefine Error Code" from the second, so the result is never null.
 */
public static String ErrorCode(int Error_Code, int LanguageFlag)
{
	String str = "";
	if (LanguageFlag == 0)
	{
		switch (Error_Code)
		{
		// The case labels are the literal values of the Bad_* fields and of ERR; -3 matches
		// JINKA_TIMEOUT.
		case -200:
			
			str = "\u53c2\u6570\u9519\u8bef";
			break;
		case -122:
			
			str = "\u65e0\u6743\u9650\u64cd\u4f5c\u4e32\u53e3";
			break;
		case -121:
			
			str = "STX\u9a8c\u8bc1\u9519\u8bef";
			break;
		case -120:
			
			str = "ACK\u9a8c\u8bc1\u9519\u8bef";
			break;
		case -101:
			
			str = "\u4e32\u53e3\u6253\u5f00\u9519\u8bef";
			break;
		case -102:
			
			str = "\u4e32\u53e3\u53c2\u6570\u8bbe\u7f6e\u9519\u8bef";
			break;
		case -1:
			
			str = "\u4e00\u822c\u9519\u8bef";
			break;
		case -105:
			
			str = "\u4e32\u53e3\u5173\u95ed\u9519\u8bef";
			break;
		case 0:
			
			str = "\u672a\u5b9a\u4e49\u7684\u547d\u4ee4";
			break;
		case 1:
			
			str = "\u547d\u4ee4\u53c2\u6570\u9519\u8bef";
			break;
		case 2:
			
			str = "\u547d\u4ee4\u6570\u636e\u9519\u8bef";
			break;
		case 3:
			
			str = "\u547d\u4ee4\u4e0d\u80fd\u6267\u884c";
			break;
		case 4:
			
			str = "\u547d\u4ee4\u6267\u884c\u5931\u8d25";
			break;
		case 5:
			
			str = "\u7535\u6e90\u9519\u8bef\uff0c\u8fc7\u9ad8>13v";
			break;
		case 6:
			
			str = "\u7535\u6e90\u9519\u8bef\uff0c\u8fc7\u4f4e<10v";
			break;
		case 7:
			
			str = "\u4e3b\u7535\u6e90\u8fc7\u4f4e\u6216\u4e0d\u5b58\u5728";
			break;
		case 8:
			
			str = "\u4f20\u611f\u5668\u5f02\u5e38";
			break;
		case 10:
			
			str = "\u5361\u7247\u5835\u585e";
			break;
		case 11:
			
			str = "\u6253\u5f00\u95f8\u95e8\u5931\u8d25";
			break;
		case 12:
			
			str = "\u5361\u7247\u5f02\u5e38\uff0c\u6709\u957f\u5361";
			break;
		case 13:
			
			str = "\u5361\u7247\u5f02\u5e38\uff0c\u6709\u77ed\u5361";
			break;
		case 14:
			
			str = "\u540e\u8fdb\u5361\u8d85\u65f6";
			break;
		case -103:
			
			str = "\u4e32\u53e3\u8bfb\u53d6\u6570\u636e\u9519\u8bef";
			break;
		case -104:
			
			str = "\u4e32\u53e3\u8bfb\u53d6\u6570\u636e\u957f\u5ea6\u9519\u8bef";
			break;
		case -106:
			
			str = "\u4e32\u53e3\u5199\u5165\u5355\u4e2a\u5b57\u8282\u9519\u8bef";
			break;
		case -107:
			
			str = "\u4e32\u53e3\u5199\u5165\u591a\u4e2a\u5b57\u8282\u9519\u8bef";
			break;
		case -3:
			
			str = "\u8fdb\u5361\u8d85\u65f6";
			break;
		case 33:
			
			str = "CPU\u5361\u590d\u4f4d\u5931\u8d25";
			break;
		case 34:
			
			str = "T=0\u7684CPU\u5361\u7247\u547d\u4ee4\u6267\u884c\u5931\u8d25";
			break;
		case 35:
			
			str = "T=1\u7684CPU\u5361\u7247\u5bb9\u91cf\u8bf7\u6c42\u5931\u8d25";
			break;
		case 36:
			
			str = "T=1\u7684CPU\u5361\u7247\u547d\u4ee4\u6267\u884c\u5931\u8d25";
			break;
		case 48:
			
			str = "SAM\u5361\u7247\u590d\u4f4d\u5931\u8d25";
			break;
		case 49:
			
			str = "T=0\u7684SAM\u5361\u547d\u4ee4\u6267\u884c\u5931\u8d25";
			break;
		case 50:
			
			str = "T=1\u7684SAM\u5361\u5bb9\u91cf\u8bf7\u6c42\u5931\u8d25";
			break;
		case 51:
			
			str = "T=1\u7684SAM\u5361\u547d\u4ee4\u6267\u884c\u5931\u8d25";
			break;
		case 64:
			
			str = "\u5c04\u9891\u5361\u4f4d\u7f6e\u65e0\u5361,\u5c04\u9891\u5361\u7684\u64cd\u4f5c\u547d\u4ee4\u4e0d\u80fd\u6267\u884c";
			break;
		case 65:
			
			str = "\u5bfb\u5361\u5931\u8d25";
			break;
		case 66:
			
			str = "\u8bfb\u5e8f\u5217\u53f7\u5931\u8d25";
			break;
		case 67:
			
			str = "\u9a8c\u8bc1\u5bc6\u7801\u9519\u8bef";
			break;
		case 68:
			
			str = "\u9009\u62e9\u5361\u7247\u9519\u8bef";
			break;
		case 69:
			
			str = "\u8bfb\u6570\u636e\u5931\u8d25";
			break;
		case 70:
			
			str = "\u5199\u6570\u636e\u5931\u8d25";
			break;
		case 73:
			
			str = "\u589e\u503c\u5931\u8d25";
			break;
		case 74:
			
			str = "\u51cf\u503c\u5931\u8d25";
			break;
		case 80:
			
			str = "IC\u5361\u4f4d\u7f6e\u65e0\u5361\u7247\uff0cIC\u5361\u547d\u4ee4\u4e0d\u80fd\u6267\u884c";
			break;
		case 81:
			
			str = "AT24\u7cfb\u5217\u5361\u8bfb\u6570\u636e\u5931\u8d25";
			break;
		case 82:
			
			str = "AT24\u7cfb\u5217\u5361\u5199\u6570\u636e\u5931\u8d25";
			break;
		case 83:
			
			str = "AT45DB041\u5361\u7247\u590d\u4f4d\u5931\u8d25";
			break;
		case 86:
			
			str = "AT88S1608\u5361\u7247\u590d\u4f4d\u5931\u8d25";
			break;
		case 87:
			
			str = "AT88S1608\u5361\u7247\u5bc6\u7801\u6821\u9a8c\u9519\u8bef";
			break;
		case 88:
			
			str = "AT88S1608\u5361\u7247\u8bfb\u6570\u636e\u9519\u8bef";
			break;
		case 89:
			
			str = "AT88S1608\u5361\u7247\u5199\u6570\u636e\u9519\u8bef";
			break;
		case 90:
			
			str = "AT88S1608\u5361\u7247\u5199\u7194\u4e1d\u9519\u8bef";
			break;
		case 91:
			
			str = "AT88S1608\u5361\u7247\u521d\u59cb\u5316\u8ba4\u8bc1\u9519\u8bef";
			break;
		case 92:
			
			str = "AT88S1608\u5361\u7247\u6821\u9a8c\u8ba4\u8bc1\u9519\u8bef";
			break;
		case 93:
			
			str = "AT88S102\u5361\u7247\u590d\u4f4d\u9519\u8bef";
			break;
		case 94:
			
			str = "AT88S102\u5361\u7247\u6821\u9a8c\u5bc6\u7801\u9519\u8bef";
			break;
		case 95:
			
			str = "AT88S102\u5361\u7247\u62a5\u9500";
			break;
		case 96:
			
			str = "AT88S102\u64e6\u62ed\u64cd\u4f5c\u5931\u8d25";
			break;
		case 97:
			
			str = "AT88S102\u5199\u64cd\u4f5c\u5931\u8d25";
			break;
		case 98:
			
			str = "AT88S102\u8bbe\u7f6e\u5bc6\u7801\u9519\u8bef";
			break;
		case 99:
			
			str = "AT88S1604\u590d\u4f4d\u9519\u8bef";
			break;
		case 100:
			
			str = "AT88S1604\u6821\u9a8c\u5bc6\u7801\u9519\u8bef";
			break;
		case 101:
			
			str = "AT88S1604\u5361\u7247\u62a5\u9500";
			break;
		case 102:
			
			str = "AT88S1604\u64e6\u9664\u9519\u8bef";
			break;
		case 103:
			
			str = "AT88S1604\u5199\u9519\u8bef";
			break;
		case 104:
			
			str = "AT88S1604\u8bfb\u9519\u8bef";
			break;
		case 105:
			
			str = "SLE4442\u590d\u4f4d\u9519\u8bef";
			break;
		case 106:
			
			str = "SLE4442\u5361\u7247\u62a5\u9500";
			break;
		case 107:
			
			str = "SLE4442\u5361\u7247\u5bc6\u7801\u9519\u8bef";
			break;
		case 112:
			
			str = "SLE4428\u590d\u4f4d\u5931\u8d25";
			break;
		case 113:
			
			str = "SLE4428\u5361\u7247\u62a5\u9500";
			break;
		case 114:
			
			str = "SLE4428\u5361\u7247\u5bc6\u7801\u6821\u9a8c\u9519\u8bef";
			break;
		case 115:
			
			str = "SLE4428\u8bbe\u7f6e\u5bc6\u7801\u9519\u8bef";
			break;
		case 128:
			
			str = "\u5361\u7247\u79bb\u5f00\u5c04\u9891\u4f4d\u7f6e";
			break;
		case 129:
			
			str = "\u5361\u7247\u4e0d\u652f\u6301CID";
			break;
		default:break;
		}
	}
	else
	{
		// Callers choose a table only by LanguageFlag, so a code added to one switch needs a case
		// in the other as well.
		switch (Error_Code)
		{
		case -200:
			
			str = "Bad Parameter";
			break;
		case -122:
			
			str = "Have No Right Option Serial";
			break;
		case -121:
			
			str = "STX Check Error";
			break;
		case -120:
			
			str = "ACK Check Error";
			break;
		case -101:
			
			str = "Open Serial Error";
			break;
		case -102:
			
			str = "Set Serial Parameter Error";
			break;
		case -1:
			
			str = "General Error";
			break;
		case -105:
			
			str = "Close Serial Error";
			break;
		case 0:
			
			str = "Undefine Command";
			break;
		case 1:
			
			str = "Command Parameter Error";
			break;
		case 2:
			
			str = "Command Data Error";
			break;
		case 3:
			
			str = "Command Do not Excute";
			break;
		case 4:
			
			str = "Command Excute Failed";
			break;
		case 5:
			
			str = "Power Error, Vlotage is exceed 13V";
			break;
		case 6:
			
			str = "Power Error, Vlotage is less than 10V";
			break;
		case 7:
			
			str = "Main Power is too low or not present";
			break;
		case 8:
			
			str = "Sensor Error";
			break;
		case 10:
			
			str = "Card jam";
			break;
		case 11:
			
			str = "Open the valve failure";
			break;
		case 12:
			
			str = "Card Error,have long Card";
			break;
		case 13:
			
			str = "Card Error,have short Card";
			break;
		case 14:
			
			str = "Back Enter Card TimeOut";
			break;
		case -103:
			str = "Read Data Error";
			break;
		case -104:
			str = "Read Data length Error";
			break;
		case -106:
			
			str = "Write one byte Error";
			break;
		case -107:
			
			str = "Write data Error";
			break;
		case 33:
			
			str = "CPU Card Reset Failed";
			break;
		case 34:
			
			str = "T=0 CPU Card Command Excute Failed";
			break;
		case 35:
			
			str = "T=1 CPU Card request Memory Failed";
			break;
		case 36:
			
			str = "T=1 CPU Card Command Excute Failed";
			break;
		case 48:
			
			str = "SAM Card Reset Failed";
			break;
		case 49:
			
			str = "T=0 SAM Card Command Excute Failed";
			break;
		case 50:
			
			str = "T=1 SAM Card request Memory Failed";
			break;
		case 51:
			
			str = "T=1 SAM Card Command Excute Failed";
			break;
		case 64:
			
			str = "No Card in RF Position,RF Option Command  Do not Excute";
			break;
		case 65:
			
			str = "Detect Card Failed";
			break;
		case 66:
			
			str = "Get Card ID Failed";
			break;
		case 67:
			
			str = "Verify PassWord Failed";
			break;
		case 68:
			
			str = "Choose Card Error";
			break;
		case 69:
			
			str = "Read Data Failed";
			break;
		case 70:
			
			str = "Write Data Failed";
			break;
		case 73:
			
			str = "Increase Value Failed";
			break;
		case 74:
			
			str = "Decrease Value Failed";
			break;
		case 80:
			
			str = "IC Card Position have no Card\uff0cIC Card Command Do not Excute";
			break;
		case 81:
			
			str = "AT24 Type Card Read Data Failed";
			break;
		case 82:
			
			str = "AT24 Type Card Write Data Failed";
			break;
		case 83:
			
			str = "AT45DB041 Card Reset Failed";
			break;
		case 86:
			
			str = "AT88S1608 Card Reset Failed";
			break;
		case 87:
			
			str = "AT88S1608 Card Verify PassWord Error";
			break;
		case 88:
			
			str = "AT88S1608 Card Read Data Error";
			break;
		case 89:
			
			str = "AT88S1608 Card Write Data Error";
			break;
		case 90:
			
			str = "AT88S1608 Card Write Fuse Error";
			break;
		case 91:
			
			str = "AT88S1608 Card Initialization Verify Error";
			break;
		case 92:
			
			str = "AT88S1608 Card Verify Authentication Error";
			break;
		case 93:
			
			str = "AT88S102 Card Reset Error";
			break;
		case 94:
			
			str = "AT88S102 Card Verify PassWord Error";
			break;
		case 95:
			
			str = "AT88S102 Card Damage";
			break;
		case 96:
			
			str = "AT88S102 Card Erase Option Failed";
			break;
		case 97:
			
			str = "AT88S102 Card Write Option Failed";
			break;
		case 98:
			
			str = "AT88S102 Card Set PassWord Error";
			break;
		case 99:
			
			str = "AT88S1604 Card Reset Error";
			break;
		case 100:
			
			str = "AT88S1604 Card Verify PassWord Error";
			break;
		case 101:
			
			str = "AT88S1604 Card Damage";
			break;
		case 102:
			
			str = "AT88S1604 Card Erase Option Failed";
			break;
		case 103:
			
			str = "AT88S1604 Card Write Option Failed";
			break;
		case 104:
			
			str = "AT88S1604 Card Read Option Failed";
			break;
		case 105:
			
			str = "SLE4442 Card Reset Error";
			break;
		case 106:
			
			str = "SLE4442 Card Damage";
			break;
		case 107:
			
			str = "SLE4442 Card PassWord Error";
			break;
		case 112:
			
			str = "SLE4428 Card Reset Error";
			break;
		case 113:
			
			str = "SLE4428 Card Damage";
			break;
		case 114:
			
			str = "SLE4428 Card Verify PassWord Error";
			break;
		case 115:
			
			str = "SLE4428 Card Set PassWord Error";
			break;
		case 128:
			
			str = "Card leave RF Position";
			break;
		case 129:
			
			str = "No Suuport CID";
			break;
		default: str="Undefine Error Code";
		}
	}
	return str;
}
}
