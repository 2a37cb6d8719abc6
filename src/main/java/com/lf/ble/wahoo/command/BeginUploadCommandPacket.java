package com.lf.ble.wahoo.command;

import com.lf.ble.wahoo.WahooProtocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//begin upload packet
public class BeginUploadCommandPacket extends BaseCommandPacket{
    private static final byte RESERVED_SIZE=3;
    private UploadItemTypes[] types;

    /**
     * Set the target item types of this a begin upload packet
     * The packet can include multiple item types
     * @param types
     */
    public void setTypes(UploadItemTypes[] types) {
        this.types = types;
    }

    /**
     * Public constructor
     * @param types A list of items to be upload
     */
    public BeginUploadCommandPacket(UploadItemTypes[] types){
        opCode=WahooProtocol.WAHOO_COMMAND_BEGIN_UPLOAD;
        this.types=types;
    }

    /**
     * Build the command packet in a byte array
     */
    @Override
    public void buildCommandSpecific() {

        //two bytes for every element
        int uploadTypesSize=this.types.length * 2;
        // Each type takes 2 bytes, followed by 3 reserved zero bytes. An empty array gives only
        // the 3 zero bytes.
        ByteBuffer buffer=ByteBuffer.allocate(uploadTypesSize + RESERVED_SIZE);

        for(UploadItemTypes type : this.types){
            // Little-endian, so WORKOUT_PROGRAM (0x0200) is sent as 00 02 and TEXT_MESSAGE
            // (0x0002) as 02 00.
            byte[] littleEndianValue = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(type.getValue()).array();
            buffer.put(littleEndianValue);
        }

        //this is now reserved always 0
        buffer.putShort((short)0);

        // Third reserved byte, which together with the short above makes RESERVED_SIZE.
        buffer.put((byte) 0);

        commandSpecific=buffer.array();
    }

    /**
     * Enums of the supported types
     */
    public enum UploadItemTypes{
        UNUSED((short)0x0000),
        WORKOUT_PROGRAM((short)0x0200),
        TEXT_MESSAGE((short)0x0002);

        public short getValue() {
            return value;
        }

        private short value;
        UploadItemTypes(short input){
            this.value=input;
        }
    }
}
