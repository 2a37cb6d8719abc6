/*
 * Public capability and identity fields for one piece of equipment. The Integer fields stay null
 * until assigned.
 */
package com.lf.api.models;

public class EquipmentInformation {
   public Integer  fitnessEquipment;
   public boolean startWorkoutPreset;
   public boolean supportWorkoutLibraryList;
   public boolean supportWorkoutSummary;
   public Integer lifefitnessCsafeId;
   public String bodySerial;


    /**
     * Leaves bodySerial out of the summary and prints null for any unset Integer field.
     */
    @Override
    public String toString() {
        return "csafe:" + lifefitnessCsafeId +
                ", genericType:" + fitnessEquipment +
                ", startPreset:" + startWorkoutPreset+
                ", list:" + supportWorkoutLibraryList+
                ", summary:" + supportWorkoutSummary;


    }


}
