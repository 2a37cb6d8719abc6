/*
 * Serializable holder for a label and a list of height-configuration strings.
 */
package com.lf.api;

import java.io.Serializable;
import java.util.ArrayList;

public class LFcodeSettings implements Serializable{

    public ArrayList<String> heightConfigMap;
    public String label;
}
