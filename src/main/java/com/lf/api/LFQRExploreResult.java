/*
 * Subtype of LFQRDiscoverResult with no fields or behavior of its own.
 */
package com.lf.api;

class LFQRExploreResult extends LFQRDiscoverResult {


}
