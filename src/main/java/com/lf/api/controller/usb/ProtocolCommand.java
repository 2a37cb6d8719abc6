/*
 * Defines the command ids of the console protocol, and a command value made of one id plus an int
 * payload whose entries are byte values. buildCommand turns a command into framed packets: the
 * start byte 0xF1, a big-endian length and the id, then a sequence number and packet count for the
 * five long-packet ids, then the payload. Long commands are split to fit the given maximum packet
 * size, while other commands always go in one packet.
 */
package com.lf.api.controller.usb;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ProtocolCommand {

	public final static byte GET_NUMBER_OF_PRESETS 		= 0x01;
	public final static byte RETURN_NUMBER_OF_PRESETS 	= 0x02;
	public final static byte GET_PRESET_LIST 			= 0x03;
	public final static byte RETURN_PRESET_LIST 		= 0x04;
	public final static byte GET_PRESET_DATA 			= 0x05;

	public final static byte RETURN_PRESET_DATA 		= 0x06;
	public final static byte GET_PLAYLIST_DATA 			= 0x07;
	public final static byte RETURN_PLAYLIST_DATA 		= 0x08;
	public final static byte SEND_RESULTS_FILE_NAME 	= 0x09;
	public final static byte SEND_RESULTS_FILE_NAME_ACK = 0x0A;
	public final static byte SEND_RESULTS_FILE_DATA 	= 0x0B;
	public final static byte SEND_RESULTS_FILE_DATA_ACK = 0x0C;

	public final static byte GET_VERSION 				= 0x0D;
	public final static byte RETURN_VERSION 			= 0x0E;
	public final static byte GET_CONSOLE_VERSION 		= 0x0F;
	public final static byte RETURN_CONSOLE_VERSION 	= 0x10;
	
	
	public final static byte GET_CONSOLE_UNITS =0x14;
	public final static byte RET_CONSOLE_UNITS =0x15;
	public final static byte GET_CONSOLE_MAX_TIME =0x16;
	public final static byte RET_CONSOLE_MAX_TIME =0x17;
	public final static byte GET_CONSOLE_MAX_INCLINE =0x18;
	public final static byte RET_CONSOLE_MAX_INCLINE =0x19;
	public final static byte SET_WORKOUT_INCLINE = 0x1A;
	public final static byte SET_WORKOUT_INCLINE_ACK =0x1B;
	
	public final static byte SET_WORKOUT_WATTS=0x1C;
	public final static byte SET_WORKOUT_WATTS_ACK=0x1D;
	
	public final static byte SET_WORKOUT_LEVEL = 0x1E;
	public final static byte SET_WORKOUT_LEVEL_ACK = 0x1F;
	
	public final static byte SET_WORKOUT_THR = 0x20;
	public final static byte SET_WORKOUT_THR_ACK = 0x21;

	
	public final static byte GET_USER_INFO = 0x24;
	public final static byte RET_USER_INFO = 0x25;
	public final static byte GET_USER_SETTINGS =0x26;
	public final static byte RET_USER_SETTINGS=0x27;


	public final static byte GET_MAX_PACKET_SIZE 		= 0x11;
	public final static byte RETURN_MAX_PACKET_SIZE	= 0x12;
	public final static byte SEND_STREAM_DATA 			= 0x13;

	// show console message and message ack
	public final static byte SHOW_CONSOLE_MESSAGE	 			= 0x22;
	public final static byte SHOW_CONSOLE_MESSAGE_ACK			= 0x23;
	
	/**
	 * One past the highest id defined here, which is 0x27.
	 */
	public final static byte NUMBER_OF_COMMANDS = 0x28;
	/**
	 * Entries are byte values. buildCommand rejects any above 255 and writes the rest by their low
	 * 8 bits, so 200 and -56 both go out as 0xC8.
	 */
	public int[] mProtocolMessage;
	public byte mProtocolId;
	private static byte firstByte = (byte) 0xF1;

	public ProtocolCommand(byte id, int[] data) {
		mProtocolId = id;
		// An empty array is allowed and yields a packet with only a header.
		if (data == null)
			throw new RuntimeException("the 'data' argument can not be null!");
		mProtocolMessage = data;
	}

	public static boolean isLongPacket(byte id) {
		if (id == RETURN_PRESET_DATA || id == SEND_RESULTS_FILE_DATA
				|| id == SHOW_CONSOLE_MESSAGE || id == RET_USER_INFO || id == RET_USER_SETTINGS)
			return true;
		else
			return false;
	}

	/**
	 * With maxLength 64, a long command of 150 values gets 64 - 3 - 2 = 59 payload bytes per
	 * packet. That gives 3 packets of 59, 59 and 32 values, each after a 6-byte header. Short
	 * commands ignore maxLength and put the whole payload in one packet with a 4-byte header.
	 */
	public static ArrayList<byte[]> buildCommand(ProtocolCommand raw,
			int maxLength) {
		int mMaxPacketSize = maxLength - 3;
		ArrayList<byte[]> rtn = new ArrayList<byte[]>();
		int sequnceNumber = 0, packagedBytes = 0;

		if (isLongPacket(raw.mProtocolId))
			mMaxPacketSize -= 2;

		int totalPackets = 0;

		totalPackets = raw.mProtocolMessage.length / mMaxPacketSize;
		if (raw.mProtocolMessage.length % mMaxPacketSize > 0)
			totalPackets++;

		// An empty payload gives 0 packets, so the count is raised to 1, and the sequence-number
		// clause of the loop still emits one packet.
		if (totalPackets <= 0 || !isLongPacket(raw.mProtocolId))
			totalPackets = 1;

		System.out.println("Message length: " + raw.mProtocolMessage.length
				+ ". Putting into " + totalPackets + " packets.");
		while (packagedBytes < raw.mProtocolMessage.length
				|| sequnceNumber < totalPackets) {
			int packetSize = 0, headerSize = 0;
			if (isLongPacket(raw.mProtocolId)) {
				if (mMaxPacketSize < raw.mProtocolMessage.length
						- packagedBytes) {
					packetSize = mMaxPacketSize;
				} else {
					packetSize = raw.mProtocolMessage.length - packagedBytes;
				}
				headerSize = 6;
			} else {
				packetSize = raw.mProtocolMessage.length;
				headerSize = 4;
			}

			LogWriter.getInstance(null).addToLog(
					"Creating packet. Size: " + packetSize
					+ " Sequence Number: " + sequnceNumber);
			System.out.println("Creating packet. Size: " + packetSize
					+ " Sequence Number: " + sequnceNumber);

			byte command[] = new byte[packetSize + headerSize];

			command[0] = firstByte;

			short msgLen;

			// The length counts the bytes after the first three; once the checksum is appended,
			// the full packet is msgLen + 4, matching the reader. 59 payload values with a 6-byte
			// header give 62. Both branches keep the low 16 bits, so 40000 is stored as -25536,
			// whose bytes 0x9C 0x40 read back as 40000 unsigned.
			if (packetSize + headerSize - 3 < Short.MAX_VALUE)
				msgLen = (short) (packetSize + headerSize - 3);
			else
				msgLen = (short) (packetSize + headerSize - 3 - Short.MAX_VALUE
						* 2 - 2);

			ByteBuffer cracker = ByteBuffer.allocate(2);
			cracker.putShort(msgLen);

			command[1] = cracker.get(0);
			command[2] = cracker.get(1);

			command[3] = raw.mProtocolId;

			// long packets also carry the sequence number and the total
			// number of packets
			if (isLongPacket(raw.mProtocolId)) {
				// Only the low 8 bits of each count are sent.
				command[4] = (byte) sequnceNumber;
				command[5] = (byte) totalPackets;
			}

			int[] msg = raw.mProtocolMessage;

			// extract the data for each packet. Because java bytes are signed,
			// bytes are converted so 128 and above translates into negative
			// numbers
			for (int count = 0; count < packetSize; count++) {
				if (msg[count + packagedBytes] > 255)
					throw new RuntimeException("Byte value invalid!");

				if (msg[count + packagedBytes] < 128)
					command[count + headerSize] = (byte) msg[count
							+ packagedBytes];
				else
					command[count + headerSize] = (byte) (msg[count
							+ packagedBytes] - 256);
			}

			packagedBytes += packetSize;
			sequnceNumber++;
			rtn.add(command);
		}
		return rtn;
	}

	/**
	 * Same two-hex-digits-per-byte decoding as DeviceReaderWriter.hexStringToByteArray.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Encodes the count as a big-endian short in two entries, so 300 gives {1, 44}. Entries are
	 * signed bytes: 200 gives {0, -56}, which buildCommand still sends as 0x00 0xC8. Counts above
	 * 32767 keep only their low 16 bits.
	 */
	public static ProtocolCommand returnNumberOfPreset(int numPresets) {
		short numAsShort;

		if (numPresets > Short.MAX_VALUE)
			numAsShort = (short) (numPresets - (Short.MAX_VALUE * 2 + 2));
		else
			numAsShort = (short) numPresets;

		ByteBuffer cracker = ByteBuffer.allocate(2);
		cracker.putShort(numAsShort);

		int[] data = { cracker.get(0), cracker.get(1) };

		return new ProtocolCommand(ProtocolCommand.RETURN_NUMBER_OF_PRESETS,
				data);
	}
}
