/*
 * A plain set of flags saying which equipment controls are available; every flag starts false
 * until set.
 */
package com.lf.api.models;

public class EquipmentControlFeature {
    public boolean speedControl=false;
    public boolean inclineControl=false;
    public boolean resistanceControl=false;
    public boolean targetPowerControl=false;
    public boolean targetHeartRateControl=false;
    public boolean indoorBikeSimulation=false; 
}
