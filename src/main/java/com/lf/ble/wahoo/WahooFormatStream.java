/*
 * Decodes a flag-prefixed binary workout packet into nullable Integer fields and converts them
 * into a WorkoutStream. extractValues reads a leading flag byte, then up to four configuration
 * bytes whose bits say which data fields follow, then walks one cursor through the fields in a
 * fixed order, decoding one-, two- or three-byte little-endian values. Decoded fields persist on
 * the instance across calls, so toLfconnectStream and toString report the latest value seen for
 * each field. toLfconnectStream scales the stored integers to doubles and consults the shared
 * WorkoutManager instance to decide the speed.
 */
package com.lf.ble.wahoo;

import android.util.Log;

import com.lf.api.WorkoutManager;
import com.lf.api.models.WorkoutStream;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WahooFormatStream implements Serializable {
    /**
     * Each field is null until extractValues sees its flag, and keeps its last decoded value
     * afterwards because extractValues never clears fields; toLfconnectStream divides resistance,
     * cadence and climbed distance by 10.0 and angle by 100.0.
     */
    public Integer elapseWorkoutTime;
    public Integer remainingWorkoutTime;
    public Integer currentHeartRate;
    public Integer level;
    public Integer resistance_x10;
    public Integer currentSpeed_x100;
    public Integer currentCadence_x10;
    public Integer commulativeMovements;
    public Integer commulativeHorizontalDistanceMeters;
    public Integer commulativeVeticalDistance_x10;
    public Integer commulativeNegativeVerticalDistance_x10;
    public Integer commulateEnergy;
    public Integer currentEnergyRate;
    public Integer currentMets_x10;
    public Integer currentPower;
    public Integer currentTorque_x10;
    public Integer currentGear;
    public Integer currentGrade_x10;

    public Integer currentAngle_x100;
    public Integer currentFloorRate_x100;
    public Integer commulativeFloors;

    /**
     * Combines two bytes as a little-endian signed 16-bit value, first byte low, and sign-extends
     * it: 0x10,0x27 gives 10000 while 0xFF,0xFF gives -1, which every two-byte field inherits.
     */
    private int getIntValueOf2Bytes(final byte first, final byte second){
        final ByteBuffer bb = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        bb.put(first);
        bb.put(second);
        return bb.getShort(0);
    }

    /**
     * Bit 0 is the least significant, so with b = 0x41 bits 0 and 6 are set; b is promoted to int
     * with sign extension, which still leaves bit 7 readable for negative bytes.
     */
    private boolean isBitSet(byte b, int bit) {
        return (b & (1 << bit)) != 0;
    }

    /**
     * Parses one packet in place: bits 0 to 3 of bytes[0] announce configuration bytes C0 to C3,
     * which follow it in that order, and bits 6 and 7 announce elapsed and remaining time. Each
     * field is found only by the sum of the earlier widths, so the cursor must advance by exactly
     * each field's width; a packet shorter than its flags claim throws
     * ArrayIndexOutOfBoundsException after some fields may already have been updated.
     */
    public void extractValues(byte[] bytes) {
        byte firstFirstBytePacket = bytes[0];
        // Cursor into bytes; it starts after the flag byte.
        int byteIndexAnalize = 1;
        boolean hasC0 = isBitSet(firstFirstBytePacket, 0);
        boolean hasC1 = isBitSet(firstFirstBytePacket, 1);
        boolean hasC2 = isBitSet(firstFirstBytePacket, 2);
        boolean hasC3 = isBitSet(firstFirstBytePacket, 3);
        boolean hasElapseTime = isBitSet(firstFirstBytePacket, 6);
        boolean hasRemainingTime = isBitSet(firstFirstBytePacket, 7);

        // These default to false, so without C0 none of its fields are read.
        boolean hasHearRate = false;
        boolean hasLevel = false;
        boolean hasResistance = false;
        boolean hasSpeed = false;
        boolean hasCadence = false;
        boolean hasCommulativeMovements = false;
        boolean hasCommulateHorizontalDistance = false;
        boolean hasCommulativeVertialDistance = false;

        // Example: with bytes[0] = 0x41, C0 is bytes[1] and elapsed time is bytes[2..3]; if C0 =
        // 0x09, heart rate is then bytes[4] and speed bytes[5..6].
        if (hasC0) {
            byte c0Config = bytes[byteIndexAnalize];
            byteIndexAnalize+=1;
            hasHearRate = isBitSet(c0Config, 0);
            hasLevel = isBitSet(c0Config, 1);
            hasResistance = isBitSet(c0Config, 2);
            hasSpeed = isBitSet(c0Config, 3);
            hasCadence = isBitSet(c0Config, 4);
            hasCommulativeMovements = isBitSet(c0Config, 5);
            hasCommulateHorizontalDistance = isBitSet(c0Config, 6);
            hasCommulativeVertialDistance = isBitSet(c0Config, 7);
            // Logs the configuration byte as an eight-character bit string at error level.
            Log.e("lfopen2", "c0:" + toStringRepresentation(c0Config));
        }

        boolean hasCommulativeVerticalDistanceNegative = false;
        boolean hasCommulativeEnergy = false;
        boolean hasEnergyRate = false;
        boolean hasMets = false;
        boolean hasPower = false;
        boolean hasTorque = false;
        boolean hasGear = false;
        boolean hasGrade = false;

        if (hasC1) {
            byte c1Config = bytes[byteIndexAnalize];
            byteIndexAnalize+=1;
            hasCommulativeVerticalDistanceNegative = isBitSet(c1Config, 0);
            hasCommulativeEnergy = isBitSet(c1Config, 1);
            hasEnergyRate = isBitSet(c1Config, 2);
            hasMets = isBitSet(c1Config, 3);
            hasPower = isBitSet(c1Config, 4);
            hasTorque = isBitSet(c1Config, 5);
            hasGear = isBitSet(c1Config, 6);
            hasGrade = isBitSet(c1Config, 7);
            Log.e("lfopen2", "c1:" + toStringRepresentation(c1Config));
        }
        boolean hasAngle = false;
        boolean hasFloorRate = false;
        boolean hasCommulativeFLoors = false;

        if (hasC2) {
            byte c2Config = bytes[byteIndexAnalize];
            hasAngle = isBitSet(c2Config, 0);
            hasFloorRate = isBitSet(c2Config, 1);
            hasCommulativeFLoors = isBitSet(c2Config, 2);
            byteIndexAnalize+=1;
            Log.e("lfopen2", "c2:" + toStringRepresentation(c2Config));
        }

        // C3 is consumed to keep the cursor aligned, but none of its bits select a field.
        if (hasC3) {
            byte c3Config = bytes[byteIndexAnalize];
            byteIndexAnalize+=1;
            Log.e("lfopen2", "c3:" + toStringRepresentation(c3Config));
        }

        // Data fields come in a fixed order whichever configuration byte announced them: the
        // times, then the C0, C1 and C2 fields; reordering these blocks would misalign every later
        // field.
        if (hasElapseTime) {
            elapseWorkoutTime = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
        if (hasRemainingTime) {
            remainingWorkoutTime = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
        // Heart rate, level and METs are single unsigned bytes, masked with 0xFF so 0xC8 reads as
        // 200 rather than -56.
        if (hasHearRate) {
            currentHeartRate = bytes[byteIndexAnalize]&0xFF;
            byteIndexAnalize += 1;
        }
        if (hasLevel) {
            level = bytes[byteIndexAnalize]&0xFF;
            byteIndexAnalize += 1;
        }
        if (hasResistance) {
            resistance_x10 = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
        if (hasSpeed) {
            currentSpeed_x100 = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
        if (hasCadence) {
            currentCadence_x10 = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
        if (hasCommulativeMovements) {
            commulativeMovements = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }

        // The masked short supplies bits 0 to 15 and the third byte bits 16 to 23, so
        // 0x01,0x02,0x03 gives 0x030201 = 197121; unlike the two-byte fields, the result is never
        // negative.
        if (hasCommulateHorizontalDistance) {
            // 24-bit little-endian value
            final ByteBuffer bb = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN);
            bb.put(bytes[byteIndexAnalize]);
            bb.put(bytes[byteIndexAnalize + 1]);
            bb.put(bytes[byteIndexAnalize + 2]);
            commulativeHorizontalDistanceMeters = (bb.getShort(0) & 0xFFFF) | ((bb.get(2) & 0xFF) << 16);
            byteIndexAnalize += 3;
        }

        if (hasCommulativeVertialDistance) {
            commulativeVeticalDistance_x10 = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }

        if (hasCommulativeVerticalDistanceNegative) {
            commulativeNegativeVerticalDistance_x10 = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
        if (hasCommulativeEnergy) {
            commulateEnergy = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
        if (hasEnergyRate) {
            currentEnergyRate = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
        if (hasMets) {
            currentMets_x10 = bytes[byteIndexAnalize] & 0xFF;
            byteIndexAnalize += 1;
        }

        if (hasPower) {
            currentPower = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
        if (hasTorque) {
            currentTorque_x10 = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }

        // Gear is cast without masking, so it is a signed byte from -128 to 127.
        if (hasGear) {
            currentGear = (int) bytes[byteIndexAnalize];
            byteIndexAnalize += 1;
        }
        if (hasGrade) {
            currentGrade_x10 = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
        if (hasAngle) {
            currentAngle_x100 = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
        if (hasFloorRate) {
            currentFloorRate_x100 = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
        if (hasCommulativeFLoors) {
            commulativeFloors = getIntValueOf2Bytes(bytes[byteIndexAnalize], bytes[byteIndexAnalize + 1]);
            byteIndexAnalize += 2;
        }
    }

    /**
     * Renders the byte most significant bit first, so 0x05 becomes 00000101.
     */
    private String toStringRepresentation(byte thisByte) {
        StringBuffer thisBuffer = new StringBuffer();
        for ( int ctr = 7; ctr >= 0; ctr-- ) {
            thisBuffer.append( this.isBitSet(thisByte, ctr ) ? "1" : "0" );
        }
        return thisBuffer.toString();
    }

    /**
     * Builds a new WorkoutStream on each call, calling setters only for non-null fields.
     */
    public WorkoutStream toLfconnectStream(){
            WorkoutStream wahooStream = new WorkoutStream();
            if(elapseWorkoutTime != null){
                wahooStream.setWorkoutElapseSeconds(elapseWorkoutTime);
            }
            if(remainingWorkoutTime != null){
            }
            if(currentHeartRate != null){
                wahooStream.setCurrentHeartRate(currentHeartRate);
            }
            if(level != null){
                wahooStream.setCurrentLevel(level);
            }
            if(resistance_x10 != null){
                wahooStream.setCurrentResistance(resistance_x10/10.0);
            }
            // Speed is divided by 10 twice, so 1234 becomes 123.4 and then 12.34, passed to both
            // speed setters; when the series version is not 2, finalSpeed stays 0 and 0 is passed.
            if(currentSpeed_x100 != null){
                double speed_x100 = currentSpeed_x100;
                double finalSpeed = 0;

                if(WorkoutManager.getInstance().LFOPEN_SERIES_VERSION  == 2) {
                    finalSpeed = speed_x100 / 10;
                }
                wahooStream.setCurrentSpeedKph(finalSpeed/10);
                wahooStream.setCurrentSpeed(finalSpeed/10);
            }
            // Division by 10.0 keeps the fraction, so 905 gives 90.5 for both cadence and RPM.
            if(currentCadence_x10 != null){
                wahooStream.setCurrentCadence(currentCadence_x10/10.0);
                wahooStream.setCurrentSpeedRPM(currentCadence_x10/10.0);
            }
            if(commulativeMovements != null){
                wahooStream.setAccumulatedMoventsCadence(commulativeMovements);
            }
            // The stored value is passed divided by 10.0, so 1234 becomes 123.4.
            if(commulativeHorizontalDistanceMeters != null){
                wahooStream.setAccumulatedDistance(commulativeHorizontalDistanceMeters/10.0);
            }
            if(commulativeVeticalDistance_x10 != null){
                wahooStream.setAccumulatedDistanceClimbed(commulativeVeticalDistance_x10/10.0);
            }
            if(commulateEnergy != null){
                wahooStream.setAccumulatedCalories(commulateEnergy);
            }
            if(currentEnergyRate != null){
            }
            if(currentMets_x10 != null){
            }
            if(currentPower != null){
            }
            if(currentTorque_x10 != null){
            }
            if(currentGear != null){
            }
            if(currentGrade_x10 != null){
            }
            // Angle is divided by 100.0, so 250 becomes an incline of 2.5.
            if(currentAngle_x100 != null){
                wahooStream.setCurrentIncline(currentAngle_x100/100.0);
            }
            if(currentFloorRate_x100 != null){
            }
            if(commulativeFloors != null){
            }
            return wahooStream;
    }

    /**
     * Lists every field one per line, printing null for fields never decoded.
     */
    public String toString() {
        StringBuffer tempStream = new StringBuffer();
        tempStream.append("wahoo stream raw Data" + "\n");
        tempStream.append("elapseWorkoutTime:" + elapseWorkoutTime + "\n");
        tempStream.append("remainingWorkoutTime:" + remainingWorkoutTime + "\n");
        tempStream.append("currentHeartRate:" + currentHeartRate + "\n");
        tempStream.append("level:" + level + "\n");
        tempStream.append("resistance_x10:" + resistance_x10 + "\n");
        tempStream.append("currentSpeed_x100:" + currentSpeed_x100 + "\n");
        tempStream.append("currentCadence_x10:" + currentCadence_x10 + "\n");
        tempStream.append("commulativeMovements:" + commulativeMovements + "\n");
        tempStream.append("commulativeHorizontalDistanceMeters:" + commulativeHorizontalDistanceMeters + "\n");
        tempStream.append("commulativeVeticalDistance_x10:" + commulativeVeticalDistance_x10 + "\n");
        tempStream.append("commulativeNegativeVerticalDistance_x10:" + commulativeNegativeVerticalDistance_x10 + "\n");
        tempStream.append("commulateEnergy:" + commulateEnergy + "\n");
        tempStream.append("currentEnergyRate:" + currentEnergyRate + "\n");
        tempStream.append("currentMets_x10:" + currentMets_x10 + "\n");
        tempStream.append("currentPower:" + currentPower + "\n");
        tempStream.append("currentTorque_x10:" + currentTorque_x10 + "\n");
        tempStream.append("currentGear:" + currentGear + "\n");
        tempStream.append("currentGrade_x10:" + currentGrade_x10 + "\n");
        tempStream.append("currentAngle_x100:" + currentAngle_x100 + "\n");
        tempStream.append("currentFloorRate_x100:" + currentFloorRate_x100 + "\n");
        tempStream.append("commulativeFloors:" + commulativeFloors + "\n");
        return tempStream.toString();
    }

}
