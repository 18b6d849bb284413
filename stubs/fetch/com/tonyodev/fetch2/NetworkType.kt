// Stand-in for the Fetch download library (fetch2.NetworkType): ALL downloads on any connected network.
package com.tonyodev.fetch2

enum class NetworkType {
    ALL
}
