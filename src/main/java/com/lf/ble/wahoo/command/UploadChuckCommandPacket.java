package com.lf.ble.wahoo.command;

import com.lf.api.exceptions.InvalidFormat;
import com.lf.ble.wahoo.WahooProtocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One upload chunk: the opcode, a sequence byte, then at most 18 data bytes, so a packet is at
 * most 20 bytes.
 */
public class UploadChuckCommandPacket extends BaseCommandPacket{

    private byte sequenceNumber;
    private byte[] data;

    public byte getSequenceNumber() {
        return sequenceNumber;
    }

    public byte[] getData() {
        return data;
    }

    public void setTypes(byte[] data) throws InvalidFormat {
        // Same limit as the constructor. A null array throws NullPointerException here.
        if(data.length>MAX_LENGTH){
            throw new InvalidFormat("Exceed maximum length of chunk 18");
        }
        this.data = data;
    }

    //max chunk size, 20-2 that leaves one byte for the opcode and one for the sequence number
    private static final short MAX_LENGTH=18;

    /**
     * An empty data array is accepted and produces a 2-byte packet.
     */
    public UploadChuckCommandPacket(byte sequenceNumber, byte[] data) throws InvalidFormat {
        opCode=WahooProtocol.WAHOO_COMMAND_SEND_UPLOAD_CHUNK;
        this.sequenceNumber=sequenceNumber;
        if(data.length>MAX_LENGTH){
            throw new InvalidFormat("Exceed maximum length of chunk 18");
        }
        this.data=data;
    }


    @Override
    public void buildCommandSpecific() {

        //TODO check if need to convert to little first
        int uploadTypesSize=(1+this.data.length) * 1;
        // One sequence byte plus the raw data bytes, copied unchanged.
        ByteBuffer buffer=ByteBuffer.allocate(uploadTypesSize);

        buffer.put(this.sequenceNumber);

        for(byte el : this.data){
            buffer.put(el);
        }

        commandSpecific=buffer.array();
    }


    //break a big byte array to smaller chunk of UploadChuckCommandPackets, each chunk has size
    // max possible size in chileStorm devices and each chunk has one byte sequence number
    public static final UploadChuckCommandPacket[] subStract(byte[] data) throws InvalidFormat {

        // Rounds the chunk count up. For example, 40 bytes give 2 + 1 = 3 chunks covering 0–17,
        // 18–35 and 36–39. An empty input gives an empty array.
        int size=(data.length/MAX_LENGTH) + (data.length % MAX_LENGTH ==0?0:1);
        UploadChuckCommandPacket[] chunkArray = new UploadChuckCommandPacket[size];

        for(int i=0;i<size;i++){
            int from=i*MAX_LENGTH;
            int to=from;
            // Only the last chunk takes the remainder, which can be shorter than MAX_LENGTH.
            if(i<size-1) {
                to = to + MAX_LENGTH;
            }else{
                to = data.length;
            }

            //copy the data for each subarray
            byte[] eleData = Arrays.copyOfRange(data, from,to);

            //TODO possble problam here with 1 byte only
            byte sequenceIndex=(byte)(i%255);

            // The sequence byte is i % 255, so chunk 255 gets 0 again. Indexes 128 to 254 become
            // negative Java bytes but keep the same bit pattern.
            UploadChuckCommandPacket eleChunk = new UploadChuckCommandPacket(sequenceIndex,eleData);

            chunkArray[i]=eleChunk;
        }

         return chunkArray;
    }

    public static void main(String[] args){

        char c=67;
        System.out.print("fff " + (int)c);

    }

}
