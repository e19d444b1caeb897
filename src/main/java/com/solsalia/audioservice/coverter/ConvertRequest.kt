/*
 * Serializable description of one conversion: source, target, range, id and optional string data.
 */
package com.solsalia.audioservice.coverter

import java.io.Serializable

data class ConvertRequest(
        val srcPath: String,
        val targetPath: String,
        val startRange: Long,
        val endRange: Long, val id: Int,
        val data: HashMap<String, String>?) : Serializable
