// Stand-in for the Fetch download library (fetch2core.Extras): string pairs kept with a download.
package com.tonyodev.fetch2core

class Extras(val map: Map<String, String>)
