// Stand-in for the Fetch download library: the working part behind Fetch. Downloads over
// HttpURLConnection on background threads (resuming with a Range request), reports progress, speed
// and ETA, waits for the network, and keeps its records in a JSON file in the app's files dir.
package com.tonyodev.fetch2

import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tonyodev.fetch2core.Func
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal class FetchImpl(private val config: FetchConfiguration) : Fetch {
    private val lock = Any()
    private val downloads = LinkedHashMap<Int, Download>()
    private val jobs = HashMap<Int, Job>()
    private val listeners = CopyOnWriteArraySet<FetchListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val executor = Executors.newFixedThreadPool(config.concurrentLimit) { runnable ->
        Thread(runnable, "fetch-${config.namespace}").apply { isDaemon = true }
    }
    private val store = File(config.appContext.filesDir, "fetch_${config.namespace}.json")
    private val gson = Gson()
    @Volatile private var closed = false

    init {
        // Downloads that were running when the process ended start again (auto start).
        synchronized(lock) {
            if (store.exists()) {
                val type = object : TypeToken<List<Download>>() {}.type
                runCatching { gson.fromJson<List<Download>>(store.readText(), type) }.getOrNull()
                    ?.forEach { downloads[it.id] = it }
            }
            downloads.values.filter { it.status in RUNNABLE }.forEach {
                downloads[it.id] = it.copy(status = Status.QUEUED, etaInMilliSeconds = -1, downloadedBytesPerSecond = 0)
                startJob(it.id)
            }
            save()
        }
    }

    override fun enqueue(request: Request, func: Func<Request>?, func2: Func<Error>?): Fetch {
        checkOpen()
        var error: Error? = null
        synchronized(lock) {
            val existing = downloads[request.id]
            when {
                existing != null && existing.status in ACTIVE -> Unit
                downloads.values.any { it.id != request.id && it.file == request.file } ->
                    error = Error.REQUEST_WITH_FILE_PATH_ALREADY_EXIST
                else -> {
                    val added = Download(request.id, request.url, request.file, Status.ADDED, Error.NONE,
                        0, -1, request.extras)
                    val waiting = !isNetworkAvailable()
                    val queued = added.copy(status = Status.QUEUED,
                        error = if (waiting) Error.NO_NETWORK_CONNECTION else Error.NONE)
                    downloads[request.id] = queued
                    save()
                    notify { onAdded(added) }
                    notify { onQueued(queued, waiting) }
                    // The caller hears of the enqueue before the download's own events (a failure at once) come.
                    post { func?.call(request) }
                    startJob(request.id)
                    return this
                }
            }
        }
        val failure = error
        if (failure == null) post { func?.call(request) } else post { func2?.call(failure) }
        return this
    }

    override fun pause(id: Int) = pause(listOf(id))

    override fun pause(ids: List<Int>): Fetch = change(ids, { it.status in ACTIVE }) { download ->
        val paused = download.copy(status = Status.PAUSED, downloaded = fileLength(download),
            etaInMilliSeconds = -1, downloadedBytesPerSecond = 0)
        notify { onPaused(paused) }
        paused
    }

    override fun resume(id: Int) = resume(listOf(id))

    override fun resume(ids: List<Int>): Fetch = change(ids, { it.status == Status.PAUSED }) { download ->
        val resumed = download.copy(status = Status.QUEUED, error = Error.NONE)
        notify { onResumed(resumed) }
        startJob(download.id)
        resumed
    }

    override fun cancel(id: Int) = cancel(listOf(id))

    override fun cancel(ids: List<Int>): Fetch =
        change(ids, { it.status != Status.COMPLETED && it.status != Status.CANCELLED }) { download ->
            val cancelled = download.copy(status = Status.CANCELLED, downloaded = fileLength(download),
                etaInMilliSeconds = -1, downloadedBytesPerSecond = 0)
            notify { onCancelled(cancelled) }
            cancelled
        }

    override fun remove(id: Int): Fetch = change(listOf(id), { true }) { download ->
        val removed = download.copy(status = Status.REMOVED)
        notify { onRemoved(removed) }
        null
    }

    override fun delete(id: Int) = delete(listOf(id))

    override fun delete(ids: List<Int>): Fetch = change(ids, { true }) { download ->
        File(download.file).delete()
        val deleted = download.copy(status = Status.DELETED)
        notify { onDeleted(deleted) }
        null
    }

    override fun getDownload(id: Int, func2: Func<Download?>): Fetch {
        checkOpen()
        val download = synchronized(lock) { downloads[id] }
        post { func2.call(download) }
        return this
    }

    override fun getDownloads(func: Func<List<Download>>): Fetch {
        checkOpen()
        val list = synchronized(lock) { downloads.values.toList() }
        post { func.call(list) }
        return this
    }

    override fun addListener(listener: FetchListener): Fetch {
        checkOpen()
        listeners.add(listener)
        return this
    }

    override fun removeListener(listener: FetchListener): Fetch {
        checkOpen()
        listeners.remove(listener)
        return this
    }

    /** Stops the transfers; their records stay as they are, so a new instance starts them again. */
    override fun close() {
        if (closed) return
        closed = true
        val running = synchronized(lock) { jobs.values.toList().also { jobs.clear() } }
        running.forEach { it.stop = true; it.connection?.disconnect() }
        executor.shutdownNow()
        listeners.clear()
    }

    /**
     * For each known id whose download passes [accepts]: stops its transfer, then stores what
     * [update] returns (null forgets the download).
     */
    private fun change(ids: List<Int>, accepts: (Download) -> Boolean, update: (Download) -> Download?): Fetch {
        checkOpen()
        for (id in ids) {
            if (synchronized(lock) { downloads[id]?.let(accepts) } != true) continue
            stopJob(id)
            synchronized(lock) {
                val download = downloads[id]
                if (download != null && accepts(download)) {
                    val updated = update(download)
                    if (updated == null) downloads.remove(id) else downloads[id] = updated
                    save()
                }
            }
        }
        return this
    }

    private fun startJob(id: Int) {
        val job = Job(id)
        jobs[id] = job
        executor.execute(job)
    }

    private fun stopJob(id: Int) {
        val job = synchronized(lock) { jobs.remove(id)?.also { it.stop = true } } ?: return
        if (!job.started) return
        job.connection?.disconnect()
        // The caller's thread waits here for up to 10 s per running download, so pause, cancel,
        // remove and delete block in this stub; the library does this work on its own thread and
        // returns at once.
        job.done.await(10, TimeUnit.SECONDS)
    }

    private inner class Job(val id: Int) : Runnable {
        @Volatile var stop = false
        @Volatile var started = false
        @Volatile var connection: HttpURLConnection? = null
        val done = CountDownLatch(1)

        override fun run() {
            try {
                synchronized(lock) { if (stop) return; started = true }
                while (waitForNetwork() && !transfer()) Unit
            } finally {
                synchronized(lock) { if (jobs[id] === this) jobs.remove(id) }
                done.countDown()
            }
        }

        /** Stores [change]'s result unless this job was stopped meanwhile; null when stopped. */
        private fun update(change: (Download) -> Download): Download? = synchronized(lock) {
            val download = downloads[id]
            if (stop || download == null) return null
            change(download).also { downloads[id] = it; save() }
        }

        /** False when the job was stopped while waiting. */
        private fun waitForNetwork(): Boolean {
            while (!isNetworkAvailable()) {
                val waiting = update { it }?.takeIf { it.error != Error.NO_NETWORK_CONNECTION }
                    ?.let { update { d -> d.copy(status = Status.QUEUED, error = Error.NO_NETWORK_CONNECTION) } }
                if (waiting != null) notify { onWaitingNetwork(waiting) }
                try {
                    Thread.sleep(NETWORK_POLL_MS)
                } catch (e: InterruptedException) {
                    return false
                }
                if (stop) return false
            }
            return !stop
        }

        /** True when finished (completed, failed or stopped); false to retry once the network is back. */
        private fun transfer(): Boolean {
            val start = update { it } ?: return true
            val file = File(start.file)
            var offset = if (start.downloaded > 0 && file.exists()) file.length() else 0L
            var throwable: Throwable? = null
            var error = Error.UNKNOWN
            try {
                file.parentFile?.mkdirs()
                if (!file.exists() && !runCatching { file.createNewFile() }.getOrDefault(false)) {
                    return fail(Error.FILE_NOT_CREATED, IOException("Cannot create ${file.path}"))
                }
                val conn = URL(start.url).openConnection() as HttpURLConnection
                connection = conn
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                if (offset > 0) conn.setRequestProperty("Range", "bytes=$offset-")
                val code = conn.responseCode
                if (code == 416 && offset > 0 && offset == start.total) return complete(offset, 0)
                if (code == HttpURLConnection.HTTP_NOT_FOUND) return fail(Error.HTTP_NOT_FOUND, IOException("HTTP 404"))
                if (code !in 200..299) return fail(Error.REQUEST_NOT_SUCCESSFUL, IOException("HTTP $code"))
                if (code != HttpURLConnection.HTTP_PARTIAL) offset = 0
                val length = conn.contentLengthLong
                val total = conn.getHeaderField("Content-Range")?.substringAfterLast('/')?.toLongOrNull()
                    ?: if (length >= 0) offset + length else -1L
                var downloaded = offset
                val started = update {
                    it.copy(status = Status.DOWNLOADING, error = Error.NONE, downloaded = offset, total = total)
                } ?: return true
                notify { onStarted(started, emptyList(), 1) }
                var reportTime = System.currentTimeMillis()
                var reportBytes = downloaded
                var speed = 0L
                FileOutputStream(file, offset > 0).use { out ->
                    conn.inputStream.use { input ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0 || stop) break
                            out.write(buffer, 0, read)
                            downloaded += read
                            val now = System.currentTimeMillis()
                            if (now - reportTime >= config.progressReportingIntervalMillis) {
                                speed = (downloaded - reportBytes) * 1000 / (now - reportTime)
                                val eta = if (speed > 0 && total > 0) (total - downloaded) * 1000 / speed else -1L
                                val bytes = downloaded
                                val progress = update {
                                    it.copy(downloaded = bytes, etaInMilliSeconds = eta, downloadedBytesPerSecond = speed)
                                } ?: return true
                                notify { onProgress(progress, eta, speed) }
                                reportTime = now
                                reportBytes = downloaded
                            }
                        }
                    }
                }
                if (stop) return true
                if (total > 0 && downloaded < total) throw IOException("Connection closed at $downloaded of $total bytes")
                return complete(downloaded, speed)
            } catch (e: Exception) {
                if (stop) return true
                throwable = e
                error = errorFor(e)
            } finally {
                connection?.disconnect()
                connection = null
            }
            if (!isNetworkAvailable()) {
                // The connection was lost: keep what is in the file and go on once the network is back.
                val waiting = update {
                    it.copy(status = Status.QUEUED, error = Error.NO_NETWORK_CONNECTION, downloaded = fileLength(it),
                        etaInMilliSeconds = -1, downloadedBytesPerSecond = 0)
                } ?: return true
                notify { onWaitingNetwork(waiting) }
                return false
            }
            return fail(error, throwable)
        }

        private fun complete(bytes: Long, speed: Long): Boolean {
            val completed = update {
                it.copy(status = Status.COMPLETED, error = Error.NONE, downloaded = bytes, total = bytes,
                    etaInMilliSeconds = 0, downloadedBytesPerSecond = speed)
            } ?: return true
            notify { onProgress(completed, 0, speed) }
            notify { onCompleted(completed) }
            return true
        }

        private fun fail(error: Error, throwable: Throwable?): Boolean {
            val failed = update {
                it.copy(status = Status.FAILED, error = error, downloaded = fileLength(it),
                    etaInMilliSeconds = -1, downloadedBytesPerSecond = 0)
            } ?: return true
            notify { onError(failed, error, throwable) }
            return true
        }
    }

    private fun errorFor(e: Exception): Error {
        val message = e.message.orEmpty()
        return when {
            e is SocketTimeoutException -> Error.CONNECTION_TIMED_OUT
            e is UnknownHostException -> Error.UNKNOWN_HOST
            e is UnknownServiceException && message.contains("CLEARTEXT", ignoreCase = true) ->
                Error.HTTP_CONNECTION_NOT_ALLOWED
            message.contains("ENOSPC") || message.contains("No space left", ignoreCase = true) -> Error.NO_STORAGE_SPACE
            message.contains("EACCES") || message.contains("Permission denied", ignoreCase = true) ->
                Error.WRITE_PERMISSION_DENIED
            e is IOException -> Error.UNKNOWN_IO_ERROR
            else -> Error.UNKNOWN
        }
    }

    private fun fileLength(download: Download): Long = File(download.file).let { if (it.exists()) it.length() else 0L }

    @Suppress("DEPRECATION")
    private fun isNetworkAvailable(): Boolean {
        val manager = config.appContext.getSystemService(ConnectivityManager::class.java) ?: return true
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Writes all records; called with [lock] held. */
    private fun save() {
        val tmp = File(store.path + ".tmp")
        tmp.writeText(gson.toJson(downloads.values.toList()))
        tmp.renameTo(store)
    }

    private fun notify(event: FetchListener.() -> Unit) = post { listeners.forEach { it.event() } }

    private fun post(action: () -> Unit) {
        mainHandler.post(action)
    }

    /**
     * A closed instance throws IllegalStateException here, where the library throws its own
     * FetchException.
     */
    private fun checkOpen() = check(!closed) { "Fetch instance ${config.namespace} has been closed" }

    private companion object {
        val ACTIVE = setOf(Status.ADDED, Status.QUEUED, Status.DOWNLOADING, Status.PAUSED)
        val RUNNABLE = setOf(Status.ADDED, Status.QUEUED, Status.DOWNLOADING)
        const val TIMEOUT_MS = 30_000
        const val NETWORK_POLL_MS = 1_000L
    }
}
