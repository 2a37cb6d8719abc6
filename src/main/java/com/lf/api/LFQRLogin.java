/*
 * Intermediate LFQR subtype with no members; LFQRBellusLoginInfo extends it.
 */
package com.lf.api;

class LFQRLogin extends LFQR {
}
