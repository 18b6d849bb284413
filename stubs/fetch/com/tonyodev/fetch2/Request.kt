// Stand-in for the Fetch download library (fetch2.Request): what to download (url) and where to (file).
package com.tonyodev.fetch2

import com.tonyodev.fetch2core.Extras

class Request(val url: String, val file: String) {
    /** Same url and file give the same id, as in the library. */
    val id: Int = url.hashCode() * 31 + file.hashCode()
    var priority: Priority = Priority.NORMAL
    var networkType: NetworkType = NetworkType.ALL
    var extras: Extras = Extras(emptyMap())
}
