/*
 * Result for a code that carries only the s parameter, stored in serial.
 */
package com.lf.api;

class LFQRBellusLoginInfo extends LFQRLogin {
    public String serial;
}
