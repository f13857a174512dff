/*
 * Builds, parses and checks framed binary packets for a Bluetooth device link, with a CRC-16 over
 * part of each frame. A frame is laid out as header, version, command, sub-command, 16-bit offset,
 * sub-offset, 16-bit size, size data bytes, gap and a 2-byte checksum, which is 13 fixed bytes
 * plus the data. To send, a caller fills the fields with the Setup methods, with size set before
 * data and the checksum computed last, then reads the bytes from GetPackageArray. To receive,
 * SetupFrom copies the raw bytes into the same fields, and Check or ACK_or_NAK then validates
 * them.
 */
package com.caldavan.bluetooth.Protocol;

import com.caldavan.bluetooth.function.Utilities;

public class CaldavanProtocol
{
	/* ================================================================================================= */
	/* Constants Definitions */
	/* ================================================================================================= */
	static class CRCChecksum
	{
		/**
		 * Reflected form of the CRC-16 generator, so bits are processed low bit first and each
		 * step shifts right.
		 */
		static int polynomial = 0xA001; /* Bit reverse of 0x8005 */
		/**
		 * Lookup table shared by all instances: entry n is the CRC contribution of byte value n,
		 * filled by Crc16.
		 */
		static int[] table = new int[256];

		/* Create CRC16 HASH Table */
		static void Crc16()
		{
			int register;
			int dividend;
			int divisor;

			/* 0. create all 0 to 255 CRC codes */
			for (divisor = 0; divisor < table.length; divisor++)
			{
				// dividend starts at zero while register holds the byte value; each of the 8 steps
				// compares their low bits, which builds the reflected table entry. Worked for
				// divisor 1: 0xA001, 0xF001, 0xD801, 0xCC01, 0xC601, 0xC301, 0xC181, then 0xC0C1,
				// so table[1] is 0xC0C1.
				dividend = 0;
				register = divisor;
				for (byte bit = 0; bit < 8; bit++)
				{
					/* 1. if the low bits differ, shift and xor with the polynomial */
					if (((dividend ^ register) & 0x0001) != 0)
						dividend = (dividend >> 1) ^ polynomial;
					else
						dividend >>= 1;
					register >>= 1;
				} /* bit_pos */
				table[divisor] = dividend;
			} /* divisor */
		} /* Crc16 */

		/* CRC16 ( POLYNOMIAL = 0xA001 ) */
		public static byte[] ComputeChecksum(byte[] register)
		{
			// The table is rebuilt on every call; the result is always the same 256 values, so
			// repeated calls give identical checksums.
			Crc16();

			// The running CRC starts at zero and no final XOR is applied, so an empty input yields
			// the bytes 0x00 0x00.
			int dividend = 0;
			for (int i = 0; i < register.length; i++)
			{
				// Masking with 0xff turns the signed Java byte into 0 to 255 before it indexes the
				// table.
				int divisor = ((register[i] & 0xff) ^ dividend) & 0xff;
				int Crc = table[divisor];

				// Values stay within 16 bits because table entries are at most 0xFFFF and the old
				// CRC is shifted right.
				dividend = (dividend >> 8) ^ Crc;
			}

			// The high byte goes first in the returned pair, matching the order the checksum
			// fields are compared and sent.
			byte hi = (byte) (dividend >> 8);
			byte lo = (byte) (dividend);

			byte[] checksum = new byte[2];
			checksum[0] = hi;
			checksum[1] = lo;

			return checksum;
		}
	} /* CRCChecksum */

	/**
	 * These two bytes open every frame; CheckProtocol rejects any frame whose first two bytes
	 * differ.
	 */
	public static final byte WLG_PROTOCOL_HEADER_0 = (byte) 0xA7;
	public static final byte WLG_PROTOCOL_HEADER_1 = (byte) 0x12;

	/**
	 * 13 fixed bytes are the ten leading bytes, the gap and the two checksum bytes; a frame with
	 * no data is exactly this long.
	 */
	public static final int WLG_PROTOCOL_NONE_DATA_SIZE = 6 + 7;
	public static final int WLG_PROTOCOL_VERSION_1_DATA_SIZE = 0x1000;
	/**
	 * Largest frame: 13 fixed bytes plus 0x1000 data bytes gives 4109.
	 */
	public static final int WLG_PACKAGE_MAX_SIZE = 6 + 7 + WLG_PROTOCOL_VERSION_1_DATA_SIZE;
	/* 0x72 */public static final byte WLG_PROTOCOL_GAP = 0x72;

	public static final int WLG_PROTOCOL_CHAR_SIZE = 256;

	/**
	 * ACK_or_NAK treats only 0xF0 as a positive reply; every other command value counts as not
	 * acknowledged.
	 */
	public static final byte WLG_COMMAND_NAK = (byte) 0xF1;
	public static final byte WLG_COMMAND_BUSY = (byte) 0xF2;
	public static final byte WLG_COMMAND_ACK = (byte) 0xF0;
	public static final byte WLG_COMMAND_HANDSHAKE = (byte) 0x10;
	public static final byte WLG_COMMAND_FIRMWARE_CLEAR = (byte) 0x11;
	public static final byte WLG_COMMAND_LOG_CLEAR = (byte) 0x12;
	public static final byte WLG_COMMAND_END_CONNECTION = (byte) 0x13;
	public static final byte WLG_COMMAND_FACTORY_RESET = (byte) 0x14;
	public static final byte WLG_COMMAND_START_UPLOAD_FIRMWARE = (byte) 0x15;
	public static final byte WLG_COMMAND_START_SYNC = (byte) 0x16;
	public static final byte WLG_COMMAND_END_SYNC = (byte) 0x17;
	public static final byte WLG_COMMAND_START_REALTIME = (byte) 0x18;
	public static final byte WLG_COMMAND_END_REALTIME = (byte) 0x19;

	public static final byte WLG_COMMAND_TODAY_SYNC = (byte) 0x20;

	public static final byte WLG_COMMAND_DEVICE_READ = (byte) 0x21;
	public static final byte WLG_COMMAND_PROFILE_READ = (byte) 0x22;
	public static final byte WLG_COMMAND_LOG_SIZE_READ = (byte) 0x23;
	public static final byte WLG_COMMAND_LOG_READ = (byte) 0x24;
	public static final byte WLG_COMMAND_DATA_REALTIME = (byte) 0x25;
	public static final byte WLG_COMMAND_TIME_SYNC = (byte) 0x40;
	public static final byte WLG_COMMAND_DEVICE_WRITE = (byte) 0x41;
	public static final byte WLG_COMMAND_PROFILE_WRITE = (byte) 0x42;
	public static final byte WLG_COMMAND_FIRMWARE_INFORMATION_WRITE = (byte) 0x43;
	public static final byte WLG_COMMAND_FIRMWARE_WRITE = (byte) 0x44;

	public static final byte WLG_COMMAND_FLASHMEMORY_READ = (byte) 0xC1;
	public static final byte WLG_COMMAND_FLASHMEMORY_DELETE = (byte) 0xC2;
	public static final byte WLG_COMMAND_FLASHMEMORY_INITIAL = (byte) 0xC4;
	public static final byte WLG_COMMAND_FLASHMEMORY_WIPE = (byte) 0xC3;
	public static final byte WLG_COMMAND_FLASHMEMORY_WRITE = (byte) 0xC0;

	public static final byte WLG_COMMAND_HEARTRATE_HABIT_READ = (byte) 0xC5;

	public static final byte WLG_COMMAND_POLLING_REALTIME_DATA = (byte) 0xC6;

	public static final byte WLG_SUBCOMMAND_BUSY_FLASH_MEMORY = (byte) 0;
	public static final byte WLG_SUBCOMMAND_BUSY_LOW_BATTERY = (byte) 1;
	public static final byte WLG_SUBCOMMAND_BUSY_SESSION = (byte) 2;

	public static final byte WLG_SUBCOMMAND_DEVICE_ALL = (byte) 0;
	public static final byte WLG_SUBCOMMAND_DEVICE_NAME = (byte) 1;
	public static final byte WLG_SUBCOMMAND_DEVICE_SERIAL_NUMBER = (byte) 2;
	public static final byte WLG_SUBCOMMAND_DEVICE_MODEL = (byte) 3;
	public static final byte WLG_SUBCOMMAND_DEVICE_HW_VERSION = (byte) 4;
	public static final byte WLG_SUBCOMMAND_DEVICE_BL_VERSION = (byte) 5;
	public static final byte WLG_SUBCOMMAND_DEVICE_FW_VERSION = (byte) 6;
	public static final byte WLG_SUBCOMMAND_DEVICE_TIMESTAMP = (byte) 7;

	public static final byte WLG_SUBCOMMAND_DEVICE_SOUND = (byte) 32;
	public static final byte WLG_SUBCOMMAND_DEVICE_AUTOMODE = (byte) 33;
	public static final byte WLG_SUBCOMMAND_DEVICE_AUTODATA = (byte) 34;
	public static final byte WLG_SUBCOMMAND_DEVICE_WATCHONLY = (byte) 35;
	public static final byte WLG_SUBCOMMAND_DEVICE_TIMEFORMAT = (byte) 36;
	public static final byte WLG_SUBCOMMAND_DEVICE_TIMEDISPLAY = (byte) 37;
	public static final byte WLG_SUBCOMMAND_DEVICE_UNIT = (byte) 38;
	public static final byte WLG_SUBCOMMAND_DEVICE_STARTDAYOFWEEK = (byte) 39;
	public static final byte WLG_SUBCOMMAND_DEVICE_SESSIONINDICATOR = (byte) 40;

	public static final int MAX_DEVICE_TIMEFORMAT_VALUE = 2;
	public static final int MAX_DEVICE_TIMEDISPLAY_VALUE = 2;
	public static final int MAX_DEVICE_UNIT_VALUE = 3;
	public static final int MAX_DEVICE_STARTDAYOFWEEK_VALUE = 3;
	public static final int MAX_DEVICE_SESSIONINDICATOR_VALUE = 5;

	public static final byte WLG_SUBCOMMAND_PROFILE_ALL = (byte) 0;
	public static final byte WLG_SUBCOMMAND_PROFILE_NAME = (byte) 1;
	public static final byte WLG_SUBCOMMAND_PROFILE_GENDER = (byte) 2;
	public static final byte WLG_SUBCOMMAND_PROFILE_BIRTHDAY = (byte) 3;
	public static final byte WLG_SUBCOMMAND_PROFILE_UNIT = (byte) 4;
	public static final byte WLG_SUBCOMMAND_PROFILE_HEIGHT = (byte) 5;
	public static final byte WLG_SUBCOMMAND_PROFILE_WEIGHT = (byte) 6;
	public static final byte WLG_SUBCOMMAND_PROFILE_TIMESTAMP = (byte) 7;

	public static final byte WLG_SUBCOMMAND_PROFILE_GOAL_STEP = (byte) 32;
	public static final byte WLG_SUBCOMMAND_PROFILE_MAX_HEARTRATE = (byte) 33;
	public static final byte WLG_SUBCOMMAND_PROFILE_STRIDE_LENGTH = (byte) 34;

	public static final byte WLG_SUBCOMMAND_LOG_ACTIVITY = 1;
	public static final byte WLG_SUBCOMMAND_LOG_DAILY = 2;
	public static final byte WLG_SUBCOMMAND_LOG_WATCHREPORT = 3;
	public static final byte WLG_SUBCOMMAND_LOG_HRHD = 4;
	public static final byte WLG_SUBCOMMAND_LOG_HRV = 5;

	public static final byte WLG_SUBCOMMAND_DATA_REALTIME_HR = 1;
	public static final byte WLG_SUBCOMMAND_DATA_REALTIME_HR_SIGNAL = 2;
	public static final byte WLG_SUBCOMMAND_DATA_REALTIME_ACCELEROMETER = 3;
	public static final byte WLG_SUBCOMMAND_DATA_REALTIME_GYROMETER = 4;
	public static final byte WLG_SUBCOMMAND_DATA_REALTIME_MAGNETOMETER = 5;
	public static final byte WLG_SUBCOMMAND_DATA_REALTIME_PACE_AND_STEP = 6;
	public static final byte WLG_SUBCOMMAND_DATA_REALTIME_ALL = (byte) 0;

	/**
	 * Holds the same value as WLG_COMMAND_NAK.
	 */
	public static final byte WLG_BYTE_ERROR_VALUE = (byte) 0xf1;

	/* Host Start Up Code */
	public static final String WLG_HANDCHECK_DATA1 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public static final String WLG_HANDCHECK_DATA2 = "0123456789";

	public static final byte WLG_HOST_OS_TYPE_IOS = 0x10;// 16
	public static final byte WLG_HOST_OS_TYPE_ANDROID = 0x11;// 17
	public static final byte WLG_HOST_OS_TYPE_WINDOWSPHONE = 0x12;// 18

	public static final int WLG_HRV_SIZE = 50;
	public static final int WLG_DAILY_SIZE = 72;
	public static final int WLG_ACTIVITY_SIZE = 14;
	public static final int WLG_WATCHREPORT_SIZE = 108;

	public static final long BLUETOOTH_CS_SLEEP_TIME = 100;
	public static final byte WLG_COMMAND_DATA_REALTIME_ALL = 0;

	public static final int MAX_USER_GENDER_VALUE = 2;



	/**
	 * Written into every outgoing frame by Setup and required by CheckProtocol on incoming ones.
	 */
	public static final byte WLG_PROTOCOL_VERSION = 1;

	/* ================================================================================================= */
	/* Structure Definitions */
	/* ================================================================================================= */
	// --------------------------------------------------------
	// Protocol type definitions
	// --------------------------------------------------------

	byte[] header = new byte[2];
	/**
	 * The fields below mirror the frame in wire order; 16-bit values are kept as two bytes, high
	 * byte first.
	 */
	byte version;
	public byte command;
	byte subCommand;/* 8 bit */
	byte[] offset = new byte[2];
	byte subOffset;
	byte[] size = new byte[2];
	/**
	 * Fixed 0x1000-byte buffer; only the first GetSize() bytes belong to the current frame, the
	 * rest keep older contents.
	 */
	byte[] data = new byte[0x1000];
	byte gap;
	byte[] checksum = new byte[2];

	/**
	 * Only header, version and gap get fixed values here; the remaining fields are zero until set
	 * or parsed.
	 */
	public CaldavanProtocol()
	{
		Setup();
	}

	/**
	 * Order matters: SetupData copies GetSize() bytes, so the size must be set first, and the
	 * checksum reads every field, so it runs last.
	 */
	public void SetupPacketDataToSend(byte command, byte subcommand, int offset, byte subOffset, int size, byte[] data)
	{
		SetupCommand(command);
		SetupSubCommand(subcommand);
		SetupOffsetWithSubOffset(offset, subOffset);
		SetupSize(size);
		SetupData(data);
		SetupChecksum();
	}

	private void Setup()
	{
		header[0] = WLG_PROTOCOL_HEADER_0;
		header[1] = WLG_PROTOCOL_HEADER_1;
		version = WLG_PROTOCOL_VERSION;
		gap = WLG_PROTOCOL_GAP;
	}

	public void SetupCommand(byte command)
	{
		this.command = command;

	}

	public void SetupSubCommand(byte subCommand)
	{
		this.subCommand = subCommand;
	}

	public void SetupCommandWithSubCommand(byte command, byte subCommand)
	{
		SetupCommand(command);
		SetupSubCommand(subCommand);
	}

	public void SetupOffset(int OffSet)
	{
		// Splits the offset high byte first, e.g. 0x1234 becomes offset[0] 0x12 and offset[1]
		// 0x34; bits above 16 are dropped.
		offset[0] = (byte) ((OffSet >> 8) % 0x100);
		offset[1] = (byte) (OffSet % 0x100);
	}

	public void SetupSubOffset(byte subOffset)
	{
		this.subOffset = subOffset;
	}

	public void SetupOffsetWithSubOffset(int OffSet, byte subOffset)
	{
		SetupOffset(OffSet);
		SetupSubOffset(subOffset);
	}

	public void SetupSize(int Size)
	{
		// Sizes above 0x1000 are clamped so the data copy never runs past the data buffer.
		if (Size > CaldavanProtocol.WLG_PROTOCOL_VERSION_1_DATA_SIZE)
		{
			Size = CaldavanProtocol.WLG_PROTOCOL_VERSION_1_DATA_SIZE;
		}

		// For example 300 gives size[0] 0x01 and size[1] 0x2C; the clamped 0x1000 gives 0x10 and
		// 0x00.
		size[1] = (byte) (Size % 0x100);
		size[0] = (byte) (Size / 0x100);
	}

	public void SetupData(byte[] data)
	{
		// The caller's array must hold at least GetSize() bytes, or an
		// ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < GetSize(); i++)
		{
			this.data[i] = data[i];
		}
	}

	public void SetupChecksum()
	{
		// The CRC covers command through size plus the data (7 + size bytes); header, version and
		// gap are left out.
		int length = GetSize() + 7;
		int index = 0;
		byte protocol[] = new byte[length];

		protocol[index++] = command;
		protocol[index++] = subCommand;
		protocol[index++] = offset[0];
		protocol[index++] = offset[1];
		protocol[index++] = subOffset;
		protocol[index++] = size[0];
		protocol[index++] = size[1];

		for (int i = 0; i < GetSize(); i++)
		{
			protocol[index++] = data[i];
		}

		// Stores the result in the checksum field, which GetPackageArray writes after the gap.
		byte[] temp_checkSum = CRCChecksum.ComputeChecksum(protocol);
		checksum[0] = temp_checkSum[0];
		checksum[1] = temp_checkSum[1];
	}

	public boolean SetupFrom(byte[] receivedData)
	{
		// Overwrites fields as it reads, so on a false result the object can be left partly filled
		// with the rejected frame.
		boolean ckechFrom = false;

		try
		{
			/* 0-1, 2 byte, Header */
			int index = 0;
			header[0] = receivedData[index++];
			header[1] = receivedData[index++];

			/* 2, 1 byte, Version */
			version = receivedData[index++];

			/* 3, 1 byte, Command */
			command = receivedData[index++];

			/* 4, 1 byte, Sub-Command */
			subCommand = receivedData[index++];

			/*
			 * 5-6, 2 byte, Offset = (offset[0] * 0x100) + offset[1]
			 */
			offset[0] = receivedData[index++];
			offset[1] = receivedData[index++];

			/* 7, 1 byte, subOffset */
			subOffset = receivedData[index++];

			/*
			 * 8-9, 2 byte, Size = (size[0] * 0x100) + size[1]
			 */
			size[0] = receivedData[index++];
			size[1] = receivedData[index++];

			// The frame is accepted only if its length is exactly size + 13; a short or padded
			// buffer returns false before data is copied.
			if (GetSize() + 13 == receivedData.length)
			{
				// A declared size above 0x1000 overruns the data buffer and ends in the
				// out-of-bounds catch, which also returns false.
				for (int i = 0; i < GetSize(); i++)
				{
					data[i] = receivedData[index++];
				}
			}
			else
			{
				return ckechFrom;
			}

			// The gap and checksum bytes are stored here but not verified; callers must run Check
			// after a true result.
			gap = receivedData[index++];

			/* 2 byte, CheckSum */
			checksum[0] = receivedData[index++];
			checksum[1] = receivedData[index++];

			ckechFrom = true;
		}
		catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException)
		{
			// Input shorter than the ten leading bytes lands here and returns false.
			arrayIndexOutOfBoundsException.printStackTrace();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}

		return ckechFrom;
	}

	public boolean ACK_or_NAK()
	{
		// True only for a frame that passes every check and carries the ACK command; a NAK, any
		// other command or a corrupt frame all give false.
		return Check() && (command == WLG_COMMAND_ACK);
	}

	public boolean Check()
	{
		// Structure is checked before the CRC; the first failure is logged and stops the check.
		if (!CheckProtocol())
		{
			Utilities.DEBUG("ProtocolFail");
			return false;
		}

		if (!CheckChecksum())
		{
			Utilities.DEBUG("CheckSumFail");
			return false;
		}

		return true;
	}

	public boolean CheckProtocol()
	{
		// Bytes are masked to 0 to 255 only for the log text; the comparison itself uses signed
		// bytes on both sides.
		if ((header[0] != WLG_PROTOCOL_HEADER_0) || (header[1] != WLG_PROTOCOL_HEADER_1))
		{
			int headerInt_0 = header[0] & 0xFF;
			int headerInt_1 = header[1] & 0xFF;
			Utilities.DEBUG("ProtocalHeader:" + headerInt_0 + "/" + headerInt_1);
			return false;
		}
		else if (version != WLG_PROTOCOL_VERSION)
		{
			Utilities.DEBUG("ProtocalVersion:" + version);
			return false;
		}
		else if (gap != WLG_PROTOCOL_GAP)
		{
			Utilities.DEBUG("ProtocalGab:" + gap);
			return false;
		}

		return true;
	}

	public boolean CheckChecksum()
	{
		// Recomputes the CRC over the same 7 + size bytes that SetupChecksum uses, then compares
		// both bytes with the stored checksum.
		int length = GetSize() + 7;

		int index = 0;
		byte[] protocal = new byte[length];
		protocal[index++] = command;
		protocal[index++] = subCommand;
		protocal[index++] = offset[0];
		protocal[index++] = offset[1];
		protocal[index++] = subOffset;
		protocal[index++] = size[0];
		protocal[index++] = size[1];

		for (int i = 0; i < GetSize(); i++)
		{
			protocal[index++] = data[i];
		}

		byte[] temp_checkSum = CRCChecksum.ComputeChecksum(protocal);

		if ((checksum[0] != temp_checkSum[0]) || (checksum[1] != temp_checkSum[1]))
		{
			return false;
		}

		return true;
	}

	public boolean IsLastOffset()
	{
		// The sum is zero only when both offset bytes are zero, so this reports true only for
		// offset 0.
		int offSetTemp = offset[0] << 8;
		offSetTemp += offset[1];

		if (offSetTemp == 0x0)
		{
			return true;
		}

		return false;
	}

	public boolean IsLastSubOffset()
	{
		// True only when the sub-offset byte is zero.
		if (subOffset == 0x0)
		{
			return true;
		}

		return false;
	}

	/* ================================================================================================= */
	/* Get Data */
	/* ================================================================================================= */
	public byte GetVersion(){
		return version;
	}

	public byte GetCommand()
	{
		return command;
	}

	public byte GetSubCommand(){
		return subCommand;
	}

	public int GetOffset()
	{
		// Masking makes the result unsigned, from 0 to 0xFFFF; e.g. 0x01 0x2C gives 300.
		return (offset[0] & 0xFF) * 0x100 + (offset[1] & 0xFF);
	}

	public byte GetSubOffset(){
		return subOffset;
	}

	public int GetSize()
	{
		int sizeValue = 0;

		// Read fresh from the two size bytes on each call, so it always reflects the last
		// SetupSize or SetupFrom.
		sizeValue = (size[0] & 0xFF) * 0x100 + (size[1] & 0xFF);

		return sizeValue;
	}

	public byte[] GetData()
	{
		// Returns the internal 0x1000-byte buffer itself; only the first GetSize() bytes are
		// meaningful, and the next SetupData or SetupFrom changes them.
		return data;
	}

	public byte[] GetPackageArray()
	{
		// Output is 13 + size bytes, e.g. 13 bytes for a frame with no data; the checksum must
		// already be set, since it is copied as stored.
		int arrayLength = GetSize() + 13;

		byte[] protocal = new byte[arrayLength];
		int index = 0;
		protocal[index++] = header[0];
		protocal[index++] = header[1];
		protocal[index++] = version;
		protocal[index++] = command;
		protocal[index++] = subCommand;
		protocal[index++] = offset[0];
		protocal[index++] = offset[1];
		protocal[index++] = subOffset;
		protocal[index++] = size[0];
		protocal[index++] = size[1];

		for (int i = 0; i < GetSize(); i++)
		{
			protocal[index++] = data[i];
		}

		// The gap byte sits between the data and the checksum, so the checksum is always the last
		// two bytes.
		protocal[index++] = gap;

		protocal[index++] = checksum[0];
		protocal[index++] = checksum[1];

		return protocal;
	}

	public static int GetFrameAmount(int arrayLength)
	{
		// Integer division counts only whole 0x1000-byte frames, e.g. 10240 gives 2 and the
		// remaining 2048 bytes are not counted.
		int FrameLength = WLG_PROTOCOL_VERSION_1_DATA_SIZE;
		return arrayLength / FrameLength;
	}

	/* ================================================================================================= */
	/* Override Data */
	/* ================================================================================================= */
	@Override
	public String toString()
	{
		// Renders each byte as two hex digits; bars separate fields and spaces separate the bytes
		// within the offset, size, data and checksum fields.
		String dataString = "";

		dataString += String.format("%02X", header[0]);
		dataString += "|";

		dataString += String.format("%02X", header[1]);
		dataString += "|";

		dataString += String.format("%02X", version);
		dataString += "|";

		dataString += String.format("%02X", command);
		dataString += "|";

		dataString += String.format("%02X", subCommand);
		dataString += "|";

		dataString += String.format("%02X", offset[0]);
		dataString += " ";

		dataString += String.format("%02X", offset[1]);
		dataString += "|";

		dataString += String.format("%02X", subOffset);
		dataString += "|";

		dataString += String.format("%02X", size[0]);
		dataString += " ";

		dataString += String.format("%02X", size[1]);
		dataString += "|";

		/* Data Part */
		for (int i = 0; i < GetSize(); i++)
		{
			dataString += String.format("%02X", data[i]);
			dataString += " ";
		}

		// The leading bar closes the data part, which otherwise ends with a trailing space.
		dataString += String.format("|%02X", gap);
		dataString += "|";

		/* CheckSum Part */
		dataString += String.format("%02X", checksum[0]);
		dataString += " ";

		dataString += String.format("%02X", checksum[1]);
		dataString += "|";

		return dataString;
	}

	public String toStringData()
	{
		// Hex dump of just the data bytes, each followed by a space; empty when the size is zero.
		String dataString = "";

		/* Data Part */
		for (int i = 0; i < GetSize(); i++)
		{
			dataString += String.format("%02X", data[i]);
			dataString += " ";
		}

		return dataString;
	}
}
