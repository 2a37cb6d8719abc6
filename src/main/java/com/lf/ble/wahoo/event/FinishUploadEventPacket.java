/*
 * Decodes a finish-upload payload. When it holds at least two bytes, the first becomes fatalNumber
 * and the second warningNumber; a shorter payload leaves both at zero.
 */
package com.lf.ble.wahoo.event;

public class FinishUploadEventPacket extends BaseEventPacket {

    private static final byte MIN_SIZE = 2;

    private byte warningNumber;
    private byte fatalNumber;

    @Override
    public void readEventSpecific() {
        byte index = 0;
        if(eventSpecific.length >= MIN_SIZE) {
            fatalNumber = eventSpecific[index++];
            warningNumber = eventSpecific[index++];
        }
    }
}
