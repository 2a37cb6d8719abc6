package com.lf.ble.wahoo.command;

import java.nio.ByteBuffer;

public abstract class BaseCommandPacket {

    //command specific data, sent after the opCode
    protected byte[] commandSpecific;

    //get the opt code of the command packet
    public byte getOpCode() {
        return opCode;
    }

    protected byte opCode;

    //return the byte conversion of the request
    public byte[] toBytes(){

        // Must run first, because it fills commandSpecific, which is used for the buffer size just
        // below.
        buildCommandSpecific();

        // Layout is one opcode byte followed by the command-specific bytes; the payload is rebuilt
        // on every call.
        ByteBuffer buffer=ByteBuffer.allocate(1+commandSpecific.length);
        buffer.put(opCode);
        buffer.put(commandSpecific);

        return buffer.array();
    }

    //build the command specific bytes
    //implement this method in classes extend to build
    //the request specific to that opt code.
    public abstract void buildCommandSpecific();
}
