/*
 * A trainer category used as a picker row: its name is the shown text, also for toString, and rid
 * is the value.
 */
package com.mivolin.fitmax.model;

import java.io.Serializable;

public class TrainerType implements Serializable, Row<Integer> {

    public int rid;
    public String name;

    public TrainerType() {}

    @Override
    public String toString() {
        return rowText();
    }

    @Override
    public String rowText() {
        return name;
    }

    @Override
    public Integer rowValue() {
        return rid;
    }
}
