/*
 * Builds the body of a finish-upload command. Each item type is written as two little-endian
 * bytes, then the uploaded size as four little-endian bytes, then the CRC as two little-endian
 * bytes. BaseCommandPacket.toBytes calls this builder and puts the opcode set in the constructor
 * in front. Example: for WORKOUT_PROGRAM with size 100, the body is 00 02 64 00 00 00 plus the two
 * CRC bytes, and the packet is 9 bytes.
 */
package com.lf.ble.wahoo.command;

import com.lf.ble.wahoo.WahooProtocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FinishUploadCommandPacket extends BaseCommandPacket {
    private BeginUploadCommandPacket.UploadItemTypes[] types;
    private int uploadedDataSize;
    private short uploadedDataCRC;

    /**
     * buildCommandSpecific reads the types again on each call, so a change here takes effect at
     * the next toBytes.
     */
    public void setTypes(BeginUploadCommandPacket.UploadItemTypes[] types) {
        this.types = types;
    }

    public FinishUploadCommandPacket(BeginUploadCommandPacket.UploadItemTypes[] types, int uploadedDataSize, short uploadedDataCRC){
        opCode=WahooProtocol.WAHOO_COMMAND_FINISH_UPLOAD;
        this.types=types;
        this.uploadedDataSize=uploadedDataSize;
        this.uploadedDataCRC=uploadedDataCRC;
    }

    @Override
    public void buildCommandSpecific() {

        //two bytes for every element
        int uploadTypesSize=this.types.length * 2;
        // The 6 is four bytes for the data size plus two bytes for the CRC.
        ByteBuffer buffer=ByteBuffer.allocate(uploadTypesSize+6);

        for(BeginUploadCommandPacket.UploadItemTypes type : this.types){
            byte[] littleEndianValue = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(type.getValue()).array();
            buffer.put(littleEndianValue);
        }

        //put 4 bytes data length in little endian
        byte[] littleEndianDataSizeBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(uploadedDataSize).array();
        buffer.put(littleEndianDataSizeBytes);

        //put 2 bytes of CRC in little endian
        byte[] littleEndianDataCRCBytes = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(uploadedDataCRC).array();
        buffer.put(littleEndianDataCRCBytes);

        commandSpecific=buffer.array();
    }
}
