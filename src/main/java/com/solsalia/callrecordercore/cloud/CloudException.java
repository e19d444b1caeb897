package com.solsalia.callrecordercore.cloud;

/**
 * Checked exception that wraps the cause of a failed cloud operation.
 */
public class CloudException extends Exception {
    public CloudException(Exception cause) {
        super(cause);
    }
}
