/*
 * Parses a raw event packet. fromBytes stores byte 0 as opCode and byte 1 as eventCode, copies any
 * remaining bytes into eventSpecific, then calls the subclass hook readEventSpecific to decode
 * that remainder.
 */
package com.lf.ble.wahoo.event;

import java.util.Arrays;

public abstract class BaseEventPacket {

    protected byte opCode;
    protected byte eventCode;
    protected byte[] eventSpecific;

    public byte getOpCode(){
        return opCode;
    }

    public byte getEventCode(){
        return eventCode;
    }

    public BaseEventPacket fromBytes(byte[] bytes){
        byte inedx = 1;
        if(bytes.length > 0)
            opCode = bytes[0];
        if(bytes.length > inedx)
            eventCode = bytes[inedx++];
        // Math.min keeps the start index in range, so an empty or one-byte input gives an empty
        // eventSpecific instead of throwing.
        eventSpecific = Arrays.copyOfRange(bytes, Math.min(inedx, bytes.length), bytes.length);

        readEventSpecific();

        return this;
    }

    public abstract void readEventSpecific();
}
