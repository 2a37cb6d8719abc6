/*
 * Encodes a sensor-input packet. It holds a flag byte, a second flag byte that stays 0, then a
 * little-endian heart rate and a little-endian cadence, each only when marked as included. The
 * constructor marks each value as included when it is positive. The setters can change the values
 * or the inclusion flags afterwards, and toByte reads the current state on each call.
 */
package com.lf.ble.wahoo.command;

import com.lf.api.utils.ByteArrayHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SensorInputCommandPacket implements Serializable {

    private short heartRate;

    public boolean isHeartRateIncluded() {
        return heartRateIncluded;
    }

    public void setHeartRateIncluded(boolean heartRateIncluded) {
        this.heartRateIncluded = heartRateIncluded;
    }

    public boolean isCadenceIncluded() {
        return cadenceIncluded;
    }

    public void setCadenceIncluded(boolean cadenceIncluded) {
        this.cadenceIncluded = cadenceIncluded;
    }

    private boolean heartRateIncluded;

    public short getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(short heartRate) {
        this.heartRate = heartRate;
    }

    public short getCadence() {
        return cadence;
    }

    public void setCadence(short cadence) {
        this.cadence = cadence;
    }

    private short cadence;

    private byte flag0;

    //current always 0
    private byte flag1=0;

    private boolean flag1Included=true;

    private static final byte DEFAULT_BYTE_LENGTH=2;

    private boolean cadenceIncluded;

    /**
     * A heart rate or cadence of zero or below is treated as absent, unless the matching
     * setIncluded call later turns it on.
     */
    public SensorInputCommandPacket(short heartRate, short cadence){
        this.heartRate=heartRate;
        this.cadence=cadence;
        if(heartRate>0){
            heartRateIncluded=true;
        }
        if(cadence>0){
            cadenceIncluded=true;
        }
    }

    /**
     * The length is 2, plus 2 for each included value, so it is between 2 and 6 bytes. Example:
     * heart rate 72 with cadence 0 gives 4 bytes: flag0, 0, 0x48, 0x00.
     */
    public byte[] toByte(){
        buildFlag0();
        //2 bytes for flag0 and flag1
        byte byteLength=DEFAULT_BYTE_LENGTH;
        if(heartRateIncluded){
            byteLength+=2;
        }
        if(cadenceIncluded){
            byteLength+=2;
        }
        ByteBuffer buffer=ByteBuffer.allocate(byteLength);
        buffer.put(flag0).put(flag1);
        if(heartRateIncluded){
            ByteBuffer hrByteBuffer=ByteBuffer.allocate(2);
            hrByteBuffer.order(ByteOrder.LITTLE_ENDIAN).putShort(heartRate);
            buffer.put(hrByteBuffer.array());
        }
        if(cadenceIncluded){
            ByteBuffer cadenceByteBuffer=ByteBuffer.allocate(2);
            cadenceByteBuffer.order(ByteOrder.LITTLE_ENDIAN).putShort(cadence);
            buffer.put(cadenceByteBuffer.array());
        }
        return buffer.array();
    }

    /**
     * sets bit 0, then the heart rate and cadence presence bits
     */
    private void buildFlag0(){
        // The post-increment hands positions 0, 1 and 2 to the three calls in turn, so reordering
        // these lines changes which bit means which value.
        byte bitShift=0;
       flag0=(byte) ByteArrayHelper.setBit(flag0, true, bitShift++);
       flag0=(byte)ByteArrayHelper.setBit(flag0,heartRateIncluded,bitShift++);
       flag0=(byte)ByteArrayHelper.setBit(flag0,cadenceIncluded,bitShift++);
    }
}
