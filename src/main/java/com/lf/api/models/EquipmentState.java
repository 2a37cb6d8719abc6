/*
 * Tracks the status of an equipment session. initFromRead fills the fields from a full state
 * record, and initFromNotify updates a single field from a short notification. Both can be applied
 * to the same object in turn, so notifications patch the state read earlier. Apart from
 * workoutState and notifyType, the fields start null until a read or a matching notification
 * arrives.
 */
package com.lf.api.models;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class EquipmentState {
    /**
     * Expected values of workoutState, which is taken directly from a received byte.
     */
    public static final int STATE_END = 3;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_NOT_STARTED = 0;

    public static final int SUBMIT_SUCCESS = 0;
    public static final int SUBMIT_FAIL = 1;

     public String sessionID  = null;
     public Boolean loggedIn = null;
     public Boolean hasInternetConnectivity = null;
     public Integer workoutState = STATE_NOT_STARTED;
     public Boolean summaryReady = null;
     public Integer summarySize = null;
     public Integer WorkoutSummarySyncStatus = null;
    public int  notifyType = 0;


    /**
     * Expects at least 57 bytes: a zero-terminated session ID in bytes 0 to 49, then status bytes
     * 51 to 56. A null array leaves everything unchanged.
     */
    public void initFromRead(byte data[]) {
        if (data == null)
            return;
        // A first byte of zero means no session ID, and sessionID keeps its previous value.
        if (data[0] != 0) {
            {
                ArrayList<Byte> bytesList = new ArrayList<Byte>();
                // Copies bytes up to the first zero, at most 50 of them, and decodes them with the
                // platform default charset.
                for (int ctr = 0; ctr < 50; ctr++) {
                    if (data[ctr] == 0)
                        break;
                    bytesList.add(data[ctr]);
                }
                if (bytesList.size() > 0) {
                    byte[] sessionIdData = new byte[bytesList.size()];
                    int ctr = 0;
                    for (byte thisByte :
                            bytesList) {
                        sessionIdData[ctr++] = thisByte;
                    }
                    sessionID = new String(sessionIdData);
                }

            }
        }
        // loggedIn is not part of this record; it changes only through notification type 4.
        hasInternetConnectivity = data[51] > 0;
        workoutState = (int) data[52];
        summaryReady = data[53] > 0;
        // Bytes 54 and 55 form a little-endian signed short: 0x10 then 0x02 gives 0x0210, which is
        // 528, and values above 32767 come out negative.
        ByteBuffer bb = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        bb.put(data[54]);
        bb.put(data[55]);

        summarySize = (int) bb.getShort(0);

        WorkoutSummarySyncStatus = (int) data[56];
    }

    /**
     * Byte 0 selects which single field the following bytes update; a type outside 1 to 6 changes
     * only notifyType.
     */
    public void initFromNotify(byte pdata[]) {
        notifyType = pdata[0];
        switch (notifyType) {
          case 1:{
                // Same little-endian layout as the read path, here in bytes 1 and 2.
                ByteBuffer bb = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
                bb.put(pdata[1]);
                bb.put(pdata[2]);
                summarySize = (int) bb.getShort(0);
            }
            break;
          case 2:
                summaryReady = pdata[1] > 0;
            break;
          case 3:
               WorkoutSummarySyncStatus = (int) pdata[1];
            break;
          case 4:
                 loggedIn = pdata[1] > 0;
            break;
           case 5:
              hasInternetConnectivity = pdata[1] > 0;
            break;
           case 6:
               workoutState = (int) pdata[1];
            break;

        }
    }
}
