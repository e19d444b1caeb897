/*
 * Marker interface with no methods to implement.
 */
package com.solsalia.callrecordercore.cloud;

public interface CloudCallback {
}
