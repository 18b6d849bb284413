// Stand-in for the Fetch download library (fetch2.Priority).
package com.tonyodev.fetch2

enum class Priority {
    NORMAL, HIGH
}
