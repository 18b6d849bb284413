/*
 * Converts one untyped map from a Gson-parsed JSON tree into a typed server health record. Each
 * field is read by key and cast leniently, so a missing or wrongly typed value becomes an empty
 * string, false or zero instead of throwing.
 */
package com.elnevia.movies.entities

import com.google.gson.internal.LinkedTreeMap

data class ServerHealthDetail(
    val url: String,
    val slowFlag: Boolean,
    val responseMs: Int,
    val availableSpeed: Double,
    val throughputMbps: Double,
    val busyWorkers: Int
) {
    companion object {
        fun fromJSON(node: LinkedTreeMap<*, *>): ServerHealthDetail {
            val raw = node as Map<*, *>
            // slow_flag may be a number or a boolean. A number counts as true when its integer
            // part is nonzero, so 1 gives true and 0.5 gives false.
            return ServerHealthDetail(
                url = (raw["url"] as? String) ?: "",
                slowFlag = when (val v = raw["slow_flag"]) {
                    is Number -> v.toInt() != 0
                    is Boolean -> v
                    else -> false
                },
                responseMs = (raw["response_ms"] as? Number)?.toInt() ?: 0,
                availableSpeed = (raw["available_speed_mbps"] as? Number)?.toDouble() ?: 0.0,
                throughputMbps = (raw["throughput_mbps"] as? Number)?.toDouble() ?: 0.0,
                busyWorkers = (raw["busy_workers"] as? Number)?.toInt() ?: 0
            )
        }
    }
}
