/*
 * Display text plus a typed value; Corporation and Gender implement it.
 */
package com.mivolin.fitmax.model;

public interface Row<V> {

    public String rowText();
    public V rowValue();
}
