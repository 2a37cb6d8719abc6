/*
 * LFQR subtype that declares no fields or methods of its own.
 */
package com.lf.api;

class LFQRlfcode extends LFQR {
}
