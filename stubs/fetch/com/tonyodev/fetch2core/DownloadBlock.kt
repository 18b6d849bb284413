// Stand-in for the Fetch download library (fetch2core.DownloadBlock): one byte range of a download.
// The stand-in downloads over one connection and reports no blocks.
package com.tonyodev.fetch2core

interface DownloadBlock
