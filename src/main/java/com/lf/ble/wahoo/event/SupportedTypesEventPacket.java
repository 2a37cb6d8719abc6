/*
 * Decodes a supported-types payload. Byte 0 is a sequence number and byte 1 a flag whose bits 0
 * through 6 mark which optional fields follow. Only cSafeId is actually read: it comes from the
 * two bytes after the optional two-byte vendor identifier. hasValidCSafeId reports whether that
 * read happened, so callers should check it before calling getcSafeId.
 */
package com.lf.ble.wahoo.event;

import com.lf.api.utils.ByteArrayHelper;

public class SupportedTypesEventPacket extends BaseEventPacket {

    private byte sequenceNumber;
    private byte flag;
    private boolean vendorIdentifierIncluded;
    private short venderIdentifier;
    private boolean vendorSpecific0Included;
    private short vendorSpecific0;
    private short cSafeId;
    private boolean vendorSpecific1Included;
    private short vendorSpecific1;
    private boolean vendorSpecific2Included;
    private short vendorSpecific2;
    private boolean vendorSpecific3Included;
    private short vendorSpecific3;
    private boolean vendorSpecific4Included;
    private short vendorSpecific4;
    private boolean vendorSpecific5Included;
    private short vendorSpecific5;

    /**
     * Counts the bytes a payload needs for a CSafe id: sequence number, flag and two id bytes. It
     * grows by two when the vendor identifier is present.
     */
    private short minSize = 4;

    @Override
    public void readEventSpecific() {
        byte index = 0;
        // A payload under two bytes leaves every flag false, so hasValidCSafeId returns false.
        if(eventSpecific.length < 2)
            return;
        sequenceNumber = eventSpecific[index++];
        flag = eventSpecific[index++];

        Byte bitIndex = 0;
        vendorIdentifierIncluded = ByteArrayHelper.isBitSet(flag, bitIndex++);
        vendorSpecific0Included = ByteArrayHelper.isBitSet(flag, bitIndex++);
        vendorSpecific1Included = ByteArrayHelper.isBitSet(flag, bitIndex++);
        vendorSpecific2Included = ByteArrayHelper.isBitSet(flag, bitIndex++);
        vendorSpecific3Included = ByteArrayHelper.isBitSet(flag, bitIndex++);
        vendorSpecific4Included = ByteArrayHelper.isBitSet(flag, bitIndex++);
        vendorSpecific5Included = ByteArrayHelper.isBitSet(flag, bitIndex++);

        // skip the two-byte vendor identifier when present
        if(vendorIdentifierIncluded){
            // With the vendor identifier present, index moves from 2 to 4, so the id is read from
            // bytes 4 and 5 and minSize becomes 6.
            index +=2;
            minSize +=2;
        }
        // The length check stops the two-byte read from running past the payload. Example: with no
        // vendor identifier, a 3-byte payload skips the read.
        if(vendorSpecific0Included && eventSpecific.length >= index + 2)
            cSafeId = ByteArrayHelper.extractValueFromBytes(eventSpecific, index, 2).getShort();

    }

    /**
     * After a parse, minSize equals the index + 2 used by the guard above, so this is true exactly
     * when cSafeId was extracted.
     */
    public boolean hasValidCSafeId(){
        return eventSpecific.length >= minSize && vendorSpecific0Included;
    }

    public short getcSafeId(){
        return cSafeId;
    }


}
