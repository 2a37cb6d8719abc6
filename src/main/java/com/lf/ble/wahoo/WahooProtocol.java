/*
 * Builds the byte arrays sent to the equipment and decodes bytes it returns. Each builder returns
 * an opcode byte, followed for setters by a little-endian 16-bit or single-byte argument; the
 * extractors read a feature bitmask and scaled 16-bit values. All members are static and share no
 * state.
 */
package com.lf.ble.wahoo;

import com.lf.api.models.EquipmentControlFeature;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Protocol used to communicate with the wahoo equipments
 *
 */
public class WahooProtocol {

    public static final short WAHOO_COMMMAND_UPDATE_USER_INFO = 0x01;
    public static final short WAHOO_COMMAND_REQUEST_SUPPORTED_WORKOUT = 0x0b;
    public static final short WAHOO_COMMAND_FETCH_SUPPORTED_UPLOAD_ITEM_TYPES = 0x0c;
    public static final short WAHOO_COMMAND_BEGIN_UPLOAD = 0x1f;
    public static final short WAHOO_COMMAND_SEND_UPLOAD_CHUNK = 0x20;
    public static final short WAHOO_COMMAND_FINISH_UPLOAD = 0x21;
    public static final short WAHOO_COMMAND_GET_UPLOAD_ISSUES = 0x22;
    public static final short WAHOO_WRITE_SENSOR_INPUT = 0x23;

    /**
     * These are ints, so a received byte must be masked with 0xFF before comparing it to them.
     */
    public static final int WAHOO_RESPONSE_PACKET = 0xFE;
    public static final int WAHOO_EVENT_PACKET = 0xFD;

    public static final short WAHOO_EVENT_UploadProcessingFinished = 0x0c;


    /**
     * Scales percent by 100 and truncates: 2.5 becomes 250, sent as 0x17, 0xFA, 0x00; scaled
     * values outside the short range wrap in the narrowing cast.
     */
    public static byte[] buildEqSetInclinePercent(double setIncline){
        short inclineToPass = (short) (setIncline*100);
        byte[] valueToSend = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(inclineToPass).array();

        return new byte[]{(byte) 0x17,valueToSend[0],valueToSend[1]};
    }


    public static byte[] buildEqSetSpeed(double speedKph){
        short speedToPass = (short) (speedKph*100);
        byte[] valueToSend = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(speedToPass).array();

        return new byte[]{(byte) 0x15,valueToSend[0],valueToSend[1]};
    }

    public static byte[] buildEqGetIncline(){
        return new byte[]{(byte) 0x18};
    }

    /**
     * Shares opcode 0x19 with buildEqSetLevel but multiplies by 100, so level 5 sends 500 as 0xF4,
     * 0x01.
     */
    public static byte[] buildEqSetResistance(int level){
        short toPassLevel = (short) (level * 100 );
        byte[] valueToSend = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(toPassLevel).array();
        return new byte[]{(byte) 0x19,valueToSend[0],valueToSend[1]};
    }

    /**
     * Only the low 8 bits of the heart rate are sent.
     */
    public static byte[] buildEqSetTargetHr(int lowerHrValue){
        return new byte[]{(byte) 0x1d,(byte) lowerHrValue};
    }

    public static byte[] buildEqGetResitance(){
        return new byte[]{(byte) 0x1a};
    }

    public static byte[] buildEqStart(){
        return new byte[]{(byte) 0x0b};
    }

    /**
     * Sends the level unscaled under opcode 0x19.
     */
    public static byte[] buildEqSetLevel(int level){
        ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) level);
        byte[] arr = buffer.array();
        return new byte[]{(byte) 0x19,arr[0],arr[1]};
    }

    public static byte[] buildEqPause(){
        return new byte[]{(byte) 0x0c};
    }

    public static byte[] buildEqResume(){
        return new byte[]{(byte) 0x0d};
    }

    public static byte[] buildEqFinish(){
        return new byte[]{(byte) 0x0e};
    }

    public static byte[] buildEqReset() {
        return new byte[]{(byte) 0x0a};
    }

    public static byte[] buildEqGetSupportedFeatures(){
        return new byte[]{(byte) 0x01};
    }

    /**
     * value needs at least four bytes; bits 0 to 4 of the first byte and bit 2 of the fourth set
     * the flags.
     */
    public static EquipmentControlFeature extractEquipmentControlFeatureModelByBytes(byte[] value){
        EquipmentControlFeature feature = new EquipmentControlFeature();
        feature.speedControl = isBitSet(value[0],0);
        feature.inclineControl = isBitSet(value[0],1);
        feature.resistanceControl = isBitSet(value[0],2);
        feature.targetPowerControl = isBitSet(value[0],3);
        feature.targetHeartRateControl = isBitSet(value[0],4);
        feature.indoorBikeSimulation = isBitSet(value[3],2);
        return feature;
    }

    /**
     * values may hold at most two bytes, low byte first, or put throws BufferOverflowException;
     * 0xE8, 0x03 gives 1000, returned as 10.0.
     */
    public static double extractDouble_x100(byte[] values){
        short valueShort = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(values).getShort(0);
        return valueShort/100.0;
    }

    /**
     * Same decode, then truncation toward zero after scaling, so 1050 gives 10 and -150 gives -1.
     */
    public static int extractInt_x100(byte[] values){
        short valueShort = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(values).getShort(0);
        return (int) (valueShort/100.0);
    }

    private static boolean isBitSet(byte b, int bit)
    {
        return (b & (1 << bit)) != 0;
    }


    /**
     * Callbacks for the outcome of a preset write; the error callbacks carry the raw error code as
     * a String.
     */
    public interface WahooPresetWriteEventCallback {
        public void onSucesss(int preset_ID);
        public void onUploadCompleted();
        public void onGeneralException(String rawErrorCode);
        public void onInvalidFormat(String rawErrorCode);
        public void onEquipmentBusy(String rawErrorCode);
        public void onUploadNotPermittedInvalidState(String rawErrorCode);
        public void progressEvent(float progress);
    }
}
