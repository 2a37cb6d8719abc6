/*
 * Frames commands to and from the console over a BaseIOAdapter. An incoming packet is the start
 * byte 0xF1, a big-endian length, a command id, the payload and a trailing byte that the reader
 * doesn't check; the full packet size is the length plus 4. readNextCommand rebuilds each packet
 * in fullPktBuf, keeping a part-read packet in fullPktNdx and fullPktLen between calls.
 * writeCommand splits a command with ProtocolCommand.buildCommand and appends a checksum to each
 * piece.
 */
package com.lf.api.controller.usb;

import android.util.Log;

import com.lf.api.consoleio.BaseIOAdapter;
import com.lf.api.exceptions.InvalidStartByteException;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DeviceReaderWriter {

	private static final char COMMENT_CHAR = '#';
	// smallest packet that holds a long packet header and one payload byte
	private static final int MIN_PACKET_SIZE = 6;
	/**
	 * Caps the size of an incoming packet and is the limit handed to buildCommand for outgoing
	 * splits; fullPktBuf is resized to match at the next read.
	 */
	private int mMaxPacketSize = 10 * 1024;
	BaseIOAdapter adapter;

	/**
	 * USB reads fill this in bulk; bufferNdx and bufferLen track its unread bytes across calls.
	 */
	private byte[] readBuffer = new byte[32 * 1024];
	private byte[] fullPktBuf = new byte[mMaxPacketSize];

	private int bufferNdx = 0;
	private int bufferLen = 0;
	private int fullPktNdx = 0;
	private int fullPktLen = 0;

	public DeviceReaderWriter(BaseIOAdapter padapter) {
		this.adapter = padapter;
	}

	public void setMaxPacketSize(int size) {
		if (size < MIN_PACKET_SIZE) {
			LogWriter.getInstance(null).addToLog("Ignoring invalid max packet size: " + size);
			return;
		}
		mMaxPacketSize = size;
	}

	/**
	 * The Bluetooth path reads byte by byte until a packet completes. The other path returns null
	 * when the buffered bytes run out mid-packet and keeps the partial packet for the next call,
	 * so a null there can mean more bytes are needed.
	 */
	public ProtocolCommand readNextCommand(boolean isBluetooth) throws EOFException, InvalidStartByteException,
	IOException, NullPointerException {
		ProtocolCommand rv = null;

		if (isBluetooth) {
			try {

				if (fullPktBuf.length != mMaxPacketSize) {
					fullPktBuf = new byte[mMaxPacketSize];
					Log.d("readNextCommand", "mMaxPacketSize = " + mMaxPacketSize);
					LogWriter.getInstance(null).addToLog("mMaxPacketSize = " + mMaxPacketSize);
				}

				while (true) {
					int c = adapter.getInputStream().read();

					if (c == -1) {
						LogWriter.getInstance(null).addToLog("eof from deviceReaderwriter.1");
						Log.d("readNextCommand", "c==-1");
						throw new EOFException();
					}

					// add this byte to the new packet buffer

					fullPktBuf[fullPktNdx++] = (byte) c;
					// check this to figure out the packet length
					if (fullPktNdx == 3) {
						ByteBuffer composer = ByteBuffer.allocate(2);
						composer.put(fullPktBuf[1]);
						composer.put(fullPktBuf[2]);
						// Bytes 1 and 2 are a big-endian signed short: 0x00 0x05 gives 9, which
						// covers the start byte, two length bytes, the id, 4 payload bytes and the
						// trailing byte. A negative or oversized length resets the packet and
						// throws, and the generic catch below turns that into a null return.
						fullPktLen = composer.getShort(0) + 4;
						if (fullPktLen < 4 || fullPktLen > mMaxPacketSize) {
							Log.d("readNextCommand", "Packet length invalid fullPktLen = " + fullPktLen
									+ " mMaxPacketSize = " + mMaxPacketSize);
							fullPktNdx = 0;
							fullPktLen = 0;
							throw new RuntimeException ("Packet too long, I can't handle this!");
						}
					}
					// if this reached the full length, return the command
					else if (fullPktNdx == fullPktLen) {
						// A wrong start byte is only detected once the whole declared length has
						// been consumed, and then the packet is dropped.
						if (fullPktBuf[0] != -15) {
							Log.d("readNextCommand", "fullPktBuf[0] != (byte) (0xF1 - 256) fullPktBuf[0] = "
									+ fullPktBuf[0]);
							LogWriter.getInstance(null).addToLog(
									"fullPktBuf[0] != (byte) (0xF1 - 256) fullPktBuf[0] = " + fullPktBuf[0]);
							fullPktNdx = 0;
							fullPktLen = 0;
							throw new InvalidStartByteException();
						}

						byte commandId = fullPktBuf[3];
						// The payload is everything between the id and the last byte, so a long
						// packet's payload starts with its sequence number and packet count.
						byte[] tempPacketPayload = new byte[fullPktLen - 5];

						System.arraycopy(fullPktBuf, 4, tempPacketPayload, 0,
								tempPacketPayload.length);

						int[] packetPayload = new int[tempPacketPayload.length];

						for (int count = 0; count < tempPacketPayload.length; count++) {
							if (tempPacketPayload[count] < 0)
								packetPayload[count] = tempPacketPayload[count] + 256;
							else
								packetPayload[count] = tempPacketPayload[count];
						}

						rv = new ProtocolCommand(commandId, packetPayload);

						fullPktNdx = 0;
						fullPktLen = 0;
						return rv;
					}
				}
			} catch (EOFException e) {
				LogWriter.getInstance(null).addToLog("Error reading input stream.");
				LogWriter.getInstance(null).addToLog("eof from deviceReaderwriter.2");

				throw e;
			} catch (IOException e) {
				// Over Bluetooth, an IOException, a bad length and a bad start byte all end in a
				// null return rather than propagating.
				LogWriter.getInstance(null).addToLog("Error reading input stream.");
				e.printStackTrace();
				rv = null;
			} catch (Exception e) {
				e.printStackTrace();
				rv = null;
			}
		} else {
			try {
				if (bufferLen == 0) {
					if (fullPktBuf.length != mMaxPacketSize) {
						fullPktBuf = new byte[mMaxPacketSize];
					}

					// A read of 0 leaves bufferLen at 0 and the method returns null; -1 means end
					// of stream.
					bufferLen = adapter.getInputStream().read(readBuffer);
					bufferNdx = 0;

					if (bufferLen == -1) {
						throw new EOFException();
					}
				}
				if (bufferLen > 0) {
					while (bufferNdx < bufferLen) {
						fullPktBuf[fullPktNdx++] = readBuffer[bufferNdx++];
						// Once the buffer is drained, both indices reset so the next call reads
						// afresh, and the while condition fails after this byte.
						if (bufferNdx == bufferLen) {
							bufferNdx = 0;
							bufferLen = 0;
						}

						// check this to figure out the packet length
						if (fullPktNdx == 3) {
							ByteBuffer composer = ByteBuffer.allocate(2);
							composer.put(fullPktBuf[1]);
							composer.put(fullPktBuf[2]);
							fullPktLen = composer.getShort(0) + 4;
							if (fullPktLen < 4 || fullPktLen > mMaxPacketSize) {
								fullPktNdx = 0;
								fullPktLen = 0;
								throw new RuntimeException ("Packet too long, I can't handle this!");
							}
						}
						// if this reached the full length, return the command
						else if (fullPktNdx == fullPktLen) {
							if (fullPktBuf[0] != -15) {
								fullPktNdx = 0;
								fullPktLen = 0;
								throw new InvalidStartByteException();
							}

							byte commandId = fullPktBuf[3];
							byte[] tempPacketPayload = new byte[fullPktLen - 5];

							System.arraycopy(fullPktBuf, 4, tempPacketPayload,
									0, tempPacketPayload.length);

							int[] packetPayload = new int[tempPacketPayload.length];

							for (int count = 0; count < tempPacketPayload.length; count++) {
								if(tempPacketPayload[count] < 0) packetPayload[count] = tempPacketPayload[count] + 256;
								else packetPayload[count] = tempPacketPayload[count];
							}

							rv = new ProtocolCommand(commandId, packetPayload);

							fullPktNdx = 0;
							fullPktLen = 0;

							return rv;
						}
					}
				}
			} catch (EOFException e) {
				Log.e("lfopen", "eof Execption" + e.getMessage());
				LogWriter.getInstance(null).addToLog("Error reading input stream.");
				throw e;
			} catch (IOException e) {
				// Unlike the Bluetooth path, USB I/O errors propagate, which makes DeviceDriver
				// end its read loop.
				Log.e("lfopen", "IOException " + e.getMessage());
				LogWriter.getInstance(null).addToLog("Error reading input stream.");
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("lfopen", "Execption" + e.getMessage());
				rv = null;
			}
		}

		return rv;
	}

	/**
	 * Writes the pieces in order; the first failing write stops the rest and is rethrown.
	 */
	public void writeCommand(ProtocolCommand command) throws IOException {

		ArrayList<byte[]> commandPackets = ProtocolCommand.buildCommand(command, mMaxPacketSize);
		for (byte[] byteStream : commandPackets) {
			byteStream = CalculateChecksum(byteStream);
			try {
				adapter.write(byteStream);
			} catch (IOException e) {
				LogWriter.getInstance(null).addToLog("Error writing to FileOutputStream");
				System.out.println("Error writing to FileOutputStream");
				throw e;
			}
			LogWriter.getInstance(null).addToLog("Command written.");
		}
	}

	/**
	 * Decodes two hex digits per byte, high digit first: "0aff" gives {0x0A, (byte) 0xFF}. An odd
	 * length throws StringIndexOutOfBoundsException.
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

	public void closeStreams() {
		LogWriter.getInstance(null).cleanLog("close stream deviceReaderWrtier");
		adapter.stopAll();

	}

	/**
	 * Appends a byte that makes bytes 1 onward sum to 0 mod 256, leaving out the start byte. For
	 * F1 00 01 0D the bytes after the start byte sum to 14, so 0xF2 is appended. A new array one
	 * byte longer is returned, and the input array is left unchanged.
	 */
	public byte[] CalculateChecksum(byte[] pData) {
		byte[] NewData;
		try {
			NewData = new byte[pData.length + 1];
			int sum = 0;
			for (int i = 1; i < pData.length; i++) {
				sum = sum + pData[i];
			}

			byte checksum = (byte) ((-sum) & 0x000000FF);
			for (int i = 0; i < pData.length; i++) {
				NewData[i] = pData[i];
			}
			NewData[pData.length] = checksum;
			pData = NewData;
			return pData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pData;

	}

}
