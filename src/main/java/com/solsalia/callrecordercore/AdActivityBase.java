package com.solsalia.callrecordercore;

/**
 * Ad state kept across screens. No ad is ever served (see the ads stand-in), so a restart has
 * nothing to reset.
 */
public class AdActivityBase {

    public static void reset() {
    }
}
