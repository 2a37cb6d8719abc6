/*
 * Holds the Base64-decoded text of a code's r parameter.
 */
package com.lf.api;

class LFQRDiscoverResult extends LFQR {
    public String qrResultString;
}
