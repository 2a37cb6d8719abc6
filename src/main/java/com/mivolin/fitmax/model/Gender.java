/*
 * A selectable gender option whose text and value are set directly and served through Row.
 */
package com.mivolin.fitmax.model;

import java.io.Serializable;

public class Gender implements Serializable, Row<String> {

    /**
     * Returns text, so anything that prints the object shows the label rather than the value.
     */
    @Override
    public String toString() {
        return rowText();
    }

    public String text, value;

    @Override
    public String rowText() {
        return text;
    }

    @Override
    public String rowValue() {
        return value;
    }
}
