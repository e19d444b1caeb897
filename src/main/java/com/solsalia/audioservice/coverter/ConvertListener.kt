/*
 * Receives progress, cancellation and completion events from a running conversion.
 */
package com.solsalia.audioservice.coverter

interface ConvertListener {

    fun onProgress(progress: Long)

    fun onCancelled()

    fun onComplete(request: ConvertRequest)
}
