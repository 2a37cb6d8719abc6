package com.lf.api.utils;

import android.util.Base64;
import android.util.Log;

import com.lf.api.controller.usb.LogWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class ByteArrayHelper {

	public final static short UINT8_SIZE = 1;
	public final static short UINT16_SIZE = 2;
	public final static short UINT24_SIZE = 3;
	public final static short UINT32_SIZE = 4;
	
	/**
	 * Returns the UTF-8 bytes of str plus a trailing zero, starting at index offset. The first
	 * offset slots stay 0, so "A" with offset 2 gives {0, 0, 65, 0}.
	 */
	public static int[] putString(String str, int offset) {
		char[] chars = str.toCharArray();

		CharBuffer charStream = CharBuffer.allocate(str.length()+1);
		charStream.put(chars);
		charStream.put('\0');

		Charset utf8 = Charset.forName("UTF-8");

		if (utf8.canEncode()) {
			LogWriter.getInstance(null).addToLog("Can encode");
		} else {
			LogWriter.getInstance(null).addToLog("Can NOT encode");
		}
		((Buffer) charStream).rewind();
		ByteBuffer encodedChars = utf8.encode(charStream);
		((Buffer) encodedChars).rewind();

		int[] payload = new int[encodedChars.remaining()+offset];
		for (int count = offset; count < payload.length; count++) {
			 // get() returns a signed byte, so bytes above 0x7F are stored as negative ints.
			 payload[count] = encodedChars.get();
		}

		return payload;
	}
	
	public static FileOutputStream openOutputFile(File file) throws FileNotFoundException {
	    /* If the parent directory doesn't exist, make it. */
	    File parent = file.getParentFile();
	    if (parent != null && !parent.exists()) {
	        parent.mkdirs();
	    }
	    return new FileOutputStream(file);
	}
	
	/**
	 * Values 128..255 become negative bytes, for example 200 becomes -56. Values above 255 throw.
	 * Negative values are cast unchanged.
	 */
	public static byte [] intArrayToByteArray(int [] in) {
		byte [] returnValue = new byte[in.length];
		for (int i = 0; i < in.length; i++) {
			if (in[i] > 255) {
				throw new RuntimeException("Value outside of support byte range.");
			}
			if (in[i] > 127) { // Java byte is a signed byte
				returnValue[i] = (byte) (in[i] - 256);
			} else {
				returnValue[i] = (byte) in [i];
			}
		}
		
		byte [] temp = new byte[Math.max(returnValue.length - 1, 0)];
		for (int i = 0; i < returnValue.length -1; i++) {
			temp[i] = returnValue[i];
		}
		String test = new String(temp, Charset.forName("UTF-8"));
		test = test.replace('\0', ' ');
		return returnValue;
	}
	
	//encode the string to base 64
	public static String encodeBase64String(String sample_string)
	{
		String encoded_string="";
		try {
			// NO_WRAP keeps the result on one line so it can go inside a header value.
			encoded_string=Base64.encodeToString(sample_string.getBytes("UTF-8"),
					Base64.NO_WRAP);
		}catch (UnsupportedEncodingException e) {
			encoded_string=Base64.encodeToString(sample_string.getBytes(),
					Base64.NO_WRAP);
		}

		return encoded_string;
	}
	
	//decode the base 64 string
	public static String decodeBase64String(String sample_string)
	{
		String  decoded_string="";
		try {

			// The decoded bytes are turned into a String with the platform default charset.
			decoded_string = new String(Base64.decode(sample_string.getBytes("UTF-8"), Base64.DEFAULT));
		} catch (UnsupportedEncodingException e) {
			decoded_string = new String(Base64.decode(sample_string.getBytes(), Base64.DEFAULT));
		}

		return decoded_string;
	}

	/**
	 * size must not exceed b.length. Each byte prints as two uppercase hex digits plus a space, so
	 * 0x0A gives "0A ".
	 */
	public static String arrayToReadableString(int size, byte[] b) {
		String readableString = "";
		for (int i = 0; i < size; i++) {
			String hexString = Integer.toHexString( 0xFF & b[i]).toUpperCase();
			// Negative bytes already give two digits after masking, so only 0..15 need the leading
			// zero.
			if ((b[i] >= 0) && (b[i] < 16)) {
				hexString = "0" + hexString;
			}
			readableString += hexString + " ";

		}
		return readableString;
	}

	public static String arrayToReadableString(byte[] b) {
		String readableString = "";

		if (b == null) {
			readableString = "byte null";
		} else {
			int len = b.length;
			for (int i = 0; i < len; i++) {
				String hexString = Integer.toHexString( 0xFF & b[i]).toUpperCase();
				if ((b[i] >= 0) && (b[i] < 16)) {
					hexString = "0" + hexString;
				}
				readableString += hexString + " ";
			}
		}

		return readableString;
	}

	/**
	 * This is a sum modulo 256 that wraps silently: 200 + 100 gives 44. An empty array gives 0.
	 */
	public static byte getChecksum(byte[]bytes) {
		byte returnValue = 0;
		int len = bytes.length;
		for (int ctr = 0; ctr < len; ctr++) {
			returnValue += bytes[ctr];
		}
		return returnValue;
	}

	/**
	 * Each packet is a 5-byte header (16-bit little-endian index, 16-bit little-endian count,
	 * payload checksum) followed by up to mtu - 5 data bytes. Example: 250 bytes with mtu 105
	 * gives chunks of 100, 100 and 50. Empty data returns an empty array. mtu must be greater than
	 * 5.
	 */
	public static byte[][] splitDataByMTU (byte[] data, int mtu) {
		int offsetData = 5; //counts the addition of the 2 packet index bytes ( 0 and 1 ),
		//the 2 packet count bytes ( 2, 3 ) and the checkSum ( 4 )
		int innderLen = mtu - offsetData;
		int splitCount = (int) Math.ceil(data.length / (double) innderLen);
		byte [][] returnValue = new byte[splitCount][];

		boolean lastPacket = false;
		int bytePosition =0;
		int len = data.length;
		for (int ctr = 0; ctr < splitCount; ctr++) {
			if (len/(((double)ctr + 1) * innderLen) > 1) {
				Log.e("lfopen2", " chunk index:" + ctr + ",size:" + innderLen);
				returnValue[ctr] = new byte[innderLen];
			} else {
				// A length that divides exactly keeps a full last chunk, so 200 bytes with an
				// inner length of 100 gives 100 and 100.
				int sizeAdjusted = len % innderLen == 0 ? innderLen : len % innderLen;
				returnValue[ctr] = new byte[sizeAdjusted];
				Log.e("lfopen2", " chunk index:" + ctr + ",size:" + sizeAdjusted +
						", mod of len:" + len + ", innnerLen:" + innderLen);

			}
			try {

				for (int inner = 0; inner < returnValue[ctr].length; inner ++) {
					returnValue[ctr][inner] = data[bytePosition++];
				}
			} catch (IndexOutOfBoundsException e) {
				lastPacket = true;
			}
			byte [] temp = new byte[returnValue[ctr].length + offsetData];
			byte [] packetCounter = ByteBuffer.allocate(2).order(ByteOrder.
					LITTLE_ENDIAN).putShort((short) ctr).array();
			byte [] numberPackets = ByteBuffer.allocate(2).order(ByteOrder.
					LITTLE_ENDIAN).putShort((short)splitCount).array();
			//set the packet index bytes
			temp[0] = packetCounter[0];
			temp[1] = packetCounter[1];
			//set the number of packets bytes
			temp[2] = numberPackets[0];
			temp[3] = numberPackets[1];
			//appends the checksum
			byte checkSum = getChecksum(returnValue[ctr]);
			temp[4] = checkSum;
			System.arraycopy(returnValue[ctr], 0, temp, offsetData, returnValue[ctr].length);
			returnValue[ctr] = temp;

			if (lastPacket) {
				break;
			}
		}

		return returnValue;
	}

	/**
	 * Function used to give a bit to a byte at an index.
	 * 
	 * @param thisByte all the initial bit values for the whole byte.
	 * @param value true to set the bit, false to clear it.
	 * @param startIndex index of the bit from the right, starting at 0.
	 * @return value of the byte after the bit insertion.
	 */
	public static byte bitValue(byte thisByte, boolean value, int startIndex) {
		// Only indexes 0..7 affect the result, because the value is cut back to a byte.
		return (byte) (value ? thisByte | (1<<startIndex) : thisByte & ~(1<<startIndex));
	}
	
	/**
	 * Function used to get a value of a bit.
	 * 
	 * @param b value containing all the bits.
	 * @param n index of the bit in b that you want to get.
	 * @return bit value in index n (True if 1, False if 0) 
	 */
	public static boolean isBitSet(int b, int n){	
		// Java masks the shift distance, so n is used modulo 32.
		return ((b & (1 << n)) != 0);
	}
	
	public static int setBit(int value, boolean bitSet, int index) {
		return bitSet ? value | (1 << index) : value & ~(1 << index);
	}


	/**
	 * Bytes are copied in order and read little-endian. {0x34, 0x12} read with getShort gives
	 * 0x1234. offSet + numBytes must not exceed data.length.
	 */
	public static ByteBuffer extractValueFromBytes(byte[]data, int offSet, int numBytes) {
		ByteBuffer returnValue = ByteBuffer.allocate(numBytes).order(ByteOrder.LITTLE_ENDIAN);
		for (int ctr = offSet; ctr < offSet + numBytes; ctr++) {
			returnValue.put(data[ctr]);
		}
		((Buffer) returnValue).flip();
		return returnValue;
	}

}
