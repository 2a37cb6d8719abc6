/*
 * Decodes a workout-summary byte packet into typed fields. The first four bytes are a flag word,
 * and each of its bits 0 to 14 says whether one field is present. Present fields are packed back
 * to back in the fixed order of the flag indexes, and a running cursor starts just past the flag
 * word. Most fields take two bytes; distance takes three, and heart rates and METs take one.
 * Callers run extractValues once per packet, then read the getters or toString.
 */
package com.lf.ble.wahoo;

import com.google.gson.Gson;
import com.lf.api.utils.ByteArrayHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class WahooWorkoutSummary implements Serializable {

    private static final short FLAG0_WK_TIME_INDEX=0;
    private static final short FLAG0_DISTANCE_INDEX=1;
    private static final short FLAG0_AVG_SPEED_INDEX=2;
    private static final short FLAG0_MOVEMENT_COUNT_INDEX=3;
    private static final short FLAG0_AVG_CADENCE_INDEX=4;
    private static final short FLAG0_TOTAL_FLOORS_INDEX=5;
    private static final short FLAG0_AVG_FLOORS_RATE_INDEX=6;
    private static final short FLAG0_VDISTANCE_INDEX=7;
    private static final short FLAG0_VDISTANCE_NEGATIVE_INDEX=8;
    private static final short FLAG0_AVG_POWER_INDEX=9;
    private static final short FLAG0_AVG_HEART_RATE_INDEX=10;
    private static final short FLAG0_MAX_HEARTRATE_INDEX=11;
    private static final short FLAG0_TOTAL_ENERGY_INDEX=12;
    private static final short FLAG0_AVG_ENERGY_INDEX=13;
    private static final short FLAG0_AVG_MET_INDEX=14;
    /**
     * Byte count of the flag word read at offset 0; only bits 0 to 14 of it are tested, so any
     * higher bits are ignored.
     */
    private static final short FLAG0_SIZE=4;

    /**
     * Offset of the first optional field; it must equal FLAG0_SIZE so the cursor starts right
     * after the flag word.
     */
    private static final short FLAG0_LENGTH=4;

    public short getWorkoutTime() {
        return workoutTime;
    }

    private short workoutTime;


    public double getTotalDistance() {
        return totalDistance;
    }

    private double totalDistance;

    public double getAvgSpeed() {
        return avgSpeed;
    }

    private double avgSpeed;

    public int getMovementCount() {
        return movementCount;
    }

    private int movementCount;

    public double getAvgCadence() {
        return avgCadence;
    }

    private double avgCadence;

    public int getTotalFloors() {
        return totalFloors;
    }

    private int totalFloors;

    public int getAvgFloorRate() {
        return avgFloorRate;
    }

    private int avgFloorRate;

    public int getVerticalDistance() {
        return verticalDistance;
    }

    private int verticalDistance;

    public int getVerticalDistanceNegative() {
        return verticalDistanceNegative;
    }

    private int verticalDistanceNegative;

    public int getAvgPower() {
        return avgPower;
    }

    private int avgPower;

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    private int avgHeartRate;

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    private int maxHeartRate;

    public int getTotalEnergy() {
        return totalEnergy;
    }

    private int totalEnergy;

    public int getAvgEnergy() {
        return avgEnergy;
    }

    private int avgEnergy;

    public int getAvgMETs() {
        return avgMETs;
    }

    private int avgMETs;

    /**
     * Builds an unsigned 24-bit value with array byte 0 as the least significant byte, so bytes
     * 0x10, 0x27, 0x00 give 0x002710 = 10000. It returns -1 unless the buffer's backing array is
     * exactly three bytes long.
     */
    private int parseUint24ToInt(ByteBuffer byteBuffer){
        int value=-1;
        if(byteBuffer.array().length==3){
            int f=(byteBuffer.array())[2] & 0xFF;
            int m=(byteBuffer.array())[1] & 0xFF;
            int e=(byteBuffer.array())[0] & 0xFF;
            value=(f<<16) | (m<<8)| e;
        }
        return value;
    }

    /**
     * Shift binds tighter than &, so this tests (1 << index) & num; for num = 5, indexes 0 and 2
     * are set and index 1 is not.
     */
    private boolean isBitSet(int num,int index){
        return  (1<<index & num)!=0;
    }

    /**
     * The if-blocks must stay in flag-bit order, because each field's offset is the sum of the
     * widths of all present fields before it. A field whose bit is clear is not assigned, so it
     * keeps its earlier value (zero on a new object). The direct byte reads throw
     * ArrayIndexOutOfBoundsException if the array ends before the flags say it should.
     */
    public void extractValues(byte[] values){

        ByteBuffer flag0Byte=ByteArrayHelper.extractValueFromBytes(values, 0, FLAG0_SIZE);
        // The whole 4-byte flag buffer is read as one int, and that int supplies every presence
        // bit below.
        int flag0= flag0Byte.getInt();
        boolean isWorkoutTime=isBitSet(flag0,FLAG0_WK_TIME_INDEX);
        boolean isDistance=isBitSet(flag0,FLAG0_DISTANCE_INDEX);
        boolean isAvgSpeed=isBitSet(flag0,FLAG0_AVG_SPEED_INDEX);
        boolean isMovementCount=isBitSet(flag0,FLAG0_MOVEMENT_COUNT_INDEX);
        boolean isAvgCadence=isBitSet(flag0,FLAG0_AVG_CADENCE_INDEX);
        boolean isTotalFloors=isBitSet(flag0,FLAG0_TOTAL_FLOORS_INDEX);
        boolean isAvgFloorRate=isBitSet(flag0,FLAG0_AVG_FLOORS_RATE_INDEX);
        boolean isVDistance=isBitSet(flag0,FLAG0_VDISTANCE_INDEX);
        boolean isVDistanceNegative=isBitSet(flag0,FLAG0_VDISTANCE_NEGATIVE_INDEX);
        boolean isAvgPower=isBitSet(flag0,FLAG0_AVG_POWER_INDEX);
        boolean isAvgHeartRate=isBitSet(flag0,FLAG0_AVG_HEART_RATE_INDEX);
        boolean isMaxHeartRate=isBitSet(flag0,FLAG0_MAX_HEARTRATE_INDEX);
        boolean isTotalEnergy=isBitSet(flag0,FLAG0_TOTAL_ENERGY_INDEX);
        boolean isAvgEnergy=isBitSet(flag0,FLAG0_AVG_ENERGY_INDEX);
        boolean isAvgMETs=isBitSet(flag0,FLAG0_AVG_MET_INDEX);

        // Worked case: with flag0 = 5, the workout time is read from bytes 4 to 5, distance is
        // skipped, and the average speed is read from bytes 6 to 7, leaving the cursor at 8.
        int startIndex=FLAG0_LENGTH;
        if(isWorkoutTime){
            ByteBuffer workoutTimeByte=ByteArrayHelper.extractValueFromBytes(values, startIndex,2);
            workoutTime=workoutTimeByte.getShort();
            startIndex+=2;
        }

        if(isDistance){
            ByteBuffer bb = ByteArrayHelper.extractValueFromBytes(values, startIndex, 3);
            // Distance is the only three-byte field. It is stored as a double, and it becomes -1
            // if the extracted buffer is not exactly three bytes.
            totalDistance=parseUint24ToInt(bb);
            startIndex+=3;
        }

        if(isAvgSpeed){
            ByteBuffer avgSByte=ByteArrayHelper.extractValueFromBytes(values, startIndex,2);
            avgSpeed=avgSByte.getShort();
            startIndex+=2;
        }

        if(isMovementCount){
            ByteBuffer movementCByte=ByteArrayHelper.extractValueFromBytes(values, startIndex,2);
            movementCount=movementCByte.getShort();
            startIndex+=2;
        }

        if(isAvgCadence){
            ByteBuffer avgCPByte=ByteArrayHelper.extractValueFromBytes(values, startIndex,2);
            avgCadence=avgCPByte.getShort();
            startIndex+=2;
        }

        if(isTotalFloors){
            ByteBuffer totalFByte=ByteArrayHelper.extractValueFromBytes(values, startIndex,2);
            totalFloors=totalFByte.getShort();
            startIndex+=2;
        }

        if(isAvgFloorRate){
            ByteBuffer avgFRByte=ByteArrayHelper.extractValueFromBytes(values, startIndex,2);
            avgFloorRate=avgFRByte.getShort();
            startIndex+=2;
        }

        if(isVDistance){
            ByteBuffer vdByte=ByteArrayHelper.extractValueFromBytes(values, startIndex,2);
            verticalDistance=vdByte.getShort();
            startIndex+=2;
        }

        if(isVDistanceNegative){
            ByteBuffer vdNegativebByte=ByteArrayHelper.extractValueFromBytes(values, startIndex,2);
            verticalDistanceNegative=vdNegativebByte.getShort();
            startIndex+=2;
        }

        if(isAvgPower){
            ByteBuffer avgPwBByte=ByteArrayHelper.extractValueFromBytes(values, startIndex,2);
            avgPower=avgPwBByte.getShort();
            startIndex+=2;
        }

        if(isAvgHeartRate){
            // A single byte, masked with 0xFF, so the value read is 0 to 255 and not a negative
            // signed byte.
            avgHeartRate=values[startIndex] & 0xFF;
            startIndex++;
        }

        if(isMaxHeartRate){
            maxHeartRate=values[startIndex] & 0xFF;
            startIndex++;
        }

        if(isTotalEnergy){
            ByteBuffer totalEByte=ByteArrayHelper.extractValueFromBytes(values, startIndex,2);
            totalEnergy=totalEByte.getShort();
            startIndex+=2;
        }

        if(isAvgEnergy){
            ByteBuffer avgEByte=ByteArrayHelper.extractValueFromBytes(values, startIndex,2);
            avgEnergy=avgEByte.getShort();
            startIndex+=2;
        }

        if(isAvgMETs){
            // This is the last field in the layout, so the cursor is not advanced.
            avgMETs=values[startIndex] & 0xFF;
        }

    }

    @Override
    public String toString(){
        // Gson writes the instance fields, so the JSON holds every decoded value, including fields
        // that were absent and left at their earlier values.
        Gson gson=new Gson();
        return gson.toJson(this);
    }
}
