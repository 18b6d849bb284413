// Stand-in for the Fetch download library (fetch2.Fetch): queues HTTP downloads into files.
// Calls return at once; results and listener events arrive on the main thread.
package com.tonyodev.fetch2

import com.tonyodev.fetch2core.Func

interface Fetch {
    fun enqueue(request: Request, func: Func<Request>?, func2: Func<Error>?): Fetch
    fun pause(id: Int): Fetch
    fun pause(ids: List<Int>): Fetch
    fun resume(id: Int): Fetch
    fun resume(ids: List<Int>): Fetch
    fun cancel(id: Int): Fetch
    fun cancel(ids: List<Int>): Fetch
    /** Forgets the download and keeps its file. */
    fun remove(id: Int): Fetch
    /** Forgets the download and deletes its file. */
    fun delete(id: Int): Fetch
    fun delete(ids: List<Int>): Fetch
    fun getDownload(id: Int, func2: Func<Download?>): Fetch
    fun getDownloads(func: Func<List<Download>>): Fetch
    fun addListener(listener: FetchListener): Fetch
    fun removeListener(listener: FetchListener): Fetch
    fun close()

    companion object Impl {
        fun getInstance(fetchConfiguration: FetchConfiguration): Fetch = FetchImpl(fetchConfiguration)
    }
}
