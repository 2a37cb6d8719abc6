/*
 * Adds nothing to LFDiscoverLoginInfo and only gives that login data a type of its own.
 */
package com.lf.api;

class LFExploreLoginInfo extends LFDiscoverLoginInfo {
}
