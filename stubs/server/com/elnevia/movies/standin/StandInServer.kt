// Stand-in for the app's server (index.php on the API URLs, https://backend.example/ElneVia/ and the
// content servers): answers every `action` of shared/notes/api.md over catalogue.json, on 127.0.0.1.
package com.elnevia.movies.standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class StandInServer private constructor(requestedPort: Int) {
    /** One request as it reached the server: POSTs carry their `action` and JSON body, media requests their Range. */
    data class Request(val method: String, val path: String, val action: String?, val body: JsonObject?, val range: String?)

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    /** The Retrofit base URL (ApiUrlManager's list holds it). */
    val apiUrl: String get() = "$baseUrl/app/"
    val requests: MutableList<Request> = Collections.synchronizedList(mutableListOf())

    lateinit var catalogue: JsonObject; private set
    val movies = LinkedHashMap<Int, JsonObject>()
    val series = LinkedHashMap<Int, JsonObject>()
    val episodes = LinkedHashMap<Int, JsonObject>()
    val users = LinkedHashMap<Int, JsonObject>()
    val devices = LinkedHashMap<String, JsonObject>()
    val likes = LinkedHashMap<String, JsonObject>()
    val watchLater = LinkedHashMap<String, JsonObject>()
    val watchRecords = LinkedHashMap<String, JsonObject>()
    val downloads = mutableListOf<JsonObject>()
    /** Content server names (cdn1, cdn2) whose media answer 503: mirror failover. */
    val downServers: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    /** Media bytes per second per request; 0 = unthrottled (slow it down to pause a download midway). */
    @Volatile var mediaBytesPerSecond = 0L
    private val failures = HashMap<String, Pair<Int, String>>()
    private val mediaSizes = HashMap<String, Long>()
    private val png: ByteArray by lazy {
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 6, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    }

    init {
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        http.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        reset()
        http.start()
    }

    fun stop() { http.stop(0); synchronized(Companion) { if (running === this) running = null } }

    /** Reloads the catalogue and forgets users, devices, sync items, downloads, failures and the request log. */
    @Synchronized fun reset() {
        requests.clear(); failures.clear(); downServers.clear(); mediaBytesPerSecond = 0
        listOf(movies, series, episodes, users, devices, likes, watchLater, watchRecords, mediaSizes).forEach { it.clear() }
        downloads.clear()
        val text = StandInServer::class.java.getResource("catalogue.json")!!.readText()
            .replace("{base}", baseUrl).replace("{host}", "127.0.0.1:$port")
        catalogue = JsonParser.parseString(text).asJsonObject
        for (m in catalogue.objs("movies")) {
            val id = m.i("movieID")!!
            m.addProperty("movieImage", "$baseUrl/img/movie-$id.png")
            m.addProperty("imdbLink", "$baseUrl/imdb/title/tt$id")
            m.addProperty("trailer", "$baseUrl/trailer/movie-$id.mp4")
            movies[id] = m
        }
        for (s in catalogue.objs("series")) {
            val id = s.i("seriesID")!!
            s.addProperty("seriesImage", "$baseUrl/img/series-$id.png")
            s.addProperty("imdbLink", "$baseUrl/imdb/title/tt$id")
            var count = 0
            for (season in s.objs("seasons")) {
                val number = season.i("seasonNumber")!!
                val eps = season.objs("episodes")
                season.addProperty("seasonID", id * 10 + number); season.addProperty("seriesID", id)
                season.addProperty("seasonName", "Season $number"); season.addProperty("numberOfEpisodes", eps.size)
                for (e in eps) {
                    val eid = (id * 10 + number) * 100 + e.i("episodeNumber")!!
                    e.addProperty("episodeID", eid); e.addProperty("seriesID", id); e.addProperty("seasonNumber", number)
                    e.addProperty("airDate", day.format(Date(e.n("episodeDate")!!.toLong() * 1000)))
                    e.addProperty("showInDashboard", false)
                    episodes[eid] = e; count++
                }
            }
            s.addProperty("totalSeasons", s.objs("seasons").size); s.addProperty("totalEpisodes", count)
            series[id] = s
        }
        // a sub-category holds its itemsList and the items naming it as their own subCategoryID
        for ((kind, items) in listOf("movies" to movies, "series" to series)) for (sc in subCats(kind)) {
            val list = sc.getAsJsonArray("itemsList")
            items.values.filter { it.i("subCategoryID") == sc.i("subCategoryID") && !list.contains(it["${prefix(kind)}ID"]) }
                .forEach { list.add(it.i("${prefix(kind)}ID")) }
        }
        for (u in catalogue.objs("users")) users[u.i("userID")!!] = u.deepCopy()
        catalogue.objs("likes").forEach { likes[it.s("likeID")!!] = it.deepCopy() }
        catalogue.objs("watchLater").forEach { watchLater[it.s("entryID")!!] = it.deepCopy() }
        catalogue.objs("watchRecords").forEach { watchRecords[it.s("watchID")!!] = it.deepCopy() }
        movies.values.forEach { filesOf(it.i("movieID")!!, it) }
        episodes.values.forEach { filesOf(it.i("episodeID")!!, it) }
    }

    /** Answers [action] with [status] and [body] until [clearFailures] (an error path for tests). */
    @Synchronized fun fail(action: String, status: Int = 500, body: String = """{"response":"ERROR","error":"Stand-in failure"}""") {
        failures[action] = status to body
    }

    @Synchronized fun clearFailures() = failures.clear()

    fun requests(action: String): List<Request> = synchronized(requests) { requests.filter { it.action == action } }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        try {
            when {
                ex.requestMethod == "POST" -> api(ex, path)
                path.endsWith(".mp4") || path.endsWith(".mkv") -> media(ex, path)
                path.startsWith("/img/") -> {
                    requests += Request(ex.requestMethod, path, null, null, null)
                    send(ex, 200, png, "image/png")
                }
                else -> {
                    requests += Request(ex.requestMethod, path, null, null, null)
                    send(ex, 404, err("Not found").toString().toByteArray(), JSON)
                }
            }
        } catch (e: Throwable) {
            runCatching { send(ex, 500, err(e.toString()).toString().toByteArray(), JSON) }
        }
    }

    private fun api(ex: HttpExchange, path: String) {
        val body = runCatching { JsonParser.parseString(ex.requestBody.readBytes().decodeToString()).asJsonObject }.getOrNull()
        val action = body?.s("action")
        requests += Request("POST", path, action, body, null)
        val (status, out) = synchronized(this) {
            action?.let { failures[it] }?.let { return@synchronized it }
            val answer = if (body == null || action == null) err("Missing action") else dispatch(action, body)
            (if (answer.has("status")) answer.remove("status").asInt else 200) to gson.toJson(answer)
        }
        send(ex, status, out.toByteArray(), JSON)
    }

    private fun media(ex: HttpExchange, path: String) {
        val range = ex.requestHeaders.getFirst("Range")
        requests += Request(ex.requestMethod, path, null, null, range)
        if (path.split('/').getOrNull(1) in downServers) return send(ex, 503, ByteArray(0), "text/plain")
        val name = path.substringAfterLast('/')
        val size = mediaSizes[name] ?: 262144L
        val h = ex.responseHeaders
        h.set("Accept-Ranges", "bytes")
        h.set("Content-Type", if (path.endsWith(".mkv")) "video/x-matroska" else "video/mp4")
        if (ex.requestMethod == "HEAD") {
            h.set("Content-Length", size.toString())
            return ex.sendResponseHeaders(200, -1)
        }
        var from = 0L
        var to = size - 1
        val m = range?.let { Regex("bytes=(\\d*)-(\\d*)").find(it) }
        if (m != null) {
            val (a, b) = m.destructured
            if (a.isEmpty()) from = maxOf(0, size - (b.toLongOrNull() ?: 0)) else {
                from = a.toLong(); if (b.isNotEmpty()) to = minOf(b.toLong(), size - 1)
            }
            if (from >= size || from > to) {
                h.set("Content-Range", "bytes */$size")
                return ex.sendResponseHeaders(416, -1)
            }
            h.set("Content-Range", "bytes $from-$to/$size")
        }
        ex.sendResponseHeaders(if (m != null) 206 else 200, to - from + 1)
        val seed = name.hashCode()
        val buf = ByteArray(16384)
        var pos = from
        ex.responseBody.use { out ->
            while (pos <= to) {
                val n = minOf(buf.size.toLong(), to - pos + 1).toInt()
                for (k in 0 until n) buf[k] = mediaByte(pos + k, seed)
                out.write(buf, 0, n)
                pos += n
                mediaBytesPerSecond.takeIf { it > 0 }?.let { Thread.sleep(n * 1000L / it) }
            }
        }
    }

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    // ---- actions ----

    private fun dispatch(action: String, b: JsonObject): JsonObject { return when (action) {
        "register-device", "update-gcm-token" -> {
            val fid = b.s("fid") ?: devices.values.firstOrNull { it.s("gcm") == b.s("oldGCM") }?.s("fid") ?: ""
            val device = devices.getOrPut(fid) { JsonObject() }
            b.entrySet().filter { it.key != "action" }.forEach { device.add(it.key, it.value) }
            ok()
        }
        "update-last-visited" -> { devices.getOrPut(b.s("fid") ?: "") { JsonObject() }.addProperty("lastVisited", now()); ok() }
        "initialize-app" -> {
            val sm = dashboard("movies", listOf(1)) + dashboard("movies", listOf(2, 3))
            val ss = dashboard("series", null)
            ok("categories" to obj("movies" to catalogue["categories"]), "genres" to obj("movies" to catalogue["genres"]),
                "movies" to (members(sm, movies, "movies") + movies.values.filter { it.b("showInDashboard") == true }.map(::movieNode)).distinct(),
                "series" to (members(ss, series, "series") + series.values.filter { it.b("showInDashboard") == true }.map(::seriesNode)).distinct(),
                "contentServers" to contentServers(), "subCategories" to obj("movies" to sm, "series" to ss),
                "appSettings" to catalogue["appSettings"])
        }
        "get-content-servers" -> ok("contentServers" to contentServers())
        "get-sub-categories-movies" -> {
            val cats = b.getAsJsonArray("catID")?.map { it.asInt } ?: listOf(1, 2, 3)
            val sm = page(dashboard("movies", cats, Int.MAX_VALUE), b.i("offset") ?: 0, b.i("limit") ?: 15)
            ok("subCategories" to obj("movies" to sm), "movies" to members(sm, movies, "movies"))
        }
        "get-sub-categories-series" -> {
            val ss = page(dashboard("series", null, Int.MAX_VALUE), b.i("offset") ?: 0, b.i("limit") ?: 15)
            ok("subCategories" to obj("series" to ss), "series" to members(ss, series, "series"))
        }
        "get-movies-by-subcategory", "get-series-by-subcategory" -> {
            val kind = if (action.startsWith("get-movies")) "movies" else "series"
            val items = if (kind == "movies") movies else series
            val sc = subCats(kind).firstOrNull { it.i("subCategoryID") == b.i("subcatID") }
            var list = sc?.getAsJsonArray("itemsList")?.mapNotNull { items[it.asInt] } ?: emptyList()
            val field = filterField(kind, b.s("filterType"))
            val wanted = b.s("filterValues")?.split(',')?.map { it.trim().lowercase() }?.filter { it.isNotEmpty() }
            if (field != null && !wanted.isNullOrEmpty()) list = list.filter { o -> names(o, field).any { it.lowercase() in wanted } }
            ok(kind to listPage(list, kind, b))
        }
        "get_filter_options_for_sub_category" -> {
            val sc = subCats("movies").firstOrNull { it.i("subCategoryID") == b.i("subcatID") }
            val kind = if (sc != null) "movies" else "series"
            val list = (sc ?: subCats("series").firstOrNull { it.i("subCategoryID") == b.i("subcatID") })
                ?.getAsJsonArray("itemsList")?.mapNotNull { (if (sc != null) movies else series)[it.asInt] } ?: emptyList()
            fun facet(type: String) = list.flatMap { names(it, filterField(kind, type)!!) }.groupingBy { it }.eachCount()
                .entries.sortedWith(compareBy({ -it.value }, { it.key })).map { obj("name" to it.key, "count" to it.value) }
            ok("data" to obj("genres" to facet("genre"), "starcast" to facet("starcast"), "directors" to facet("director"), "tags" to facet("tags")))
        }
        "search-movies", "search-series" -> {
            val kind = if (action == "search-movies") "movies" else "series"
            val p = prefix(kind)
            val fields = mapOf("By Name" to "${p}Name", "By StarCast" to "${p}StarCast", "By Director" to "${p}Director", "By Plot" to "${p}Plot", "By Tags" to "${p}Tags")
            val text = fields.keys.mapNotNull { b.s(it) }.firstOrNull { it.isNotBlank() }?.trim()?.lowercase()
            val genres = b.s("By Genre")?.split(',')?.map { it.trim().lowercase() }?.filter { it.isNotEmpty() }.orEmpty()
            val category = b.i("category") ?: 0
            val list = (if (kind == "movies") movies else series).values.filter { o ->
                (text == null || fields.any { (k, f) -> b.s(k)?.isNotBlank() == true && names(o, f).joinToString(",").lowercase().contains(text) }) &&
                    (genres.isEmpty() || names(o, "${p}Genres").any { it.lowercase() in genres }) &&
                    (category == 0 || kind == "series" || o.i("movieCategory") == category)
            }
            ok(kind to listPage(list, kind, b))
        }
        "get-movies-by-genre" -> {
            val genre = b.s("genre")?.trim()?.lowercase()
            val category = b.i("category") ?: 0
            ok("movies" to listPage(movies.values.filter { m ->
                names(m, "movieGenres").any { it.lowercase() == genre } && (category == 0 || m.i("movieCategory") == category)
            }, "movies", b))
        }
        "get-movies-by-person" -> {
            val who = b.s("personName")?.trim()?.lowercase()
            val c = b.s("searchCategory")?.lowercase().orEmpty()
            val fields = listOfNotNull("movieStarCast".takeUnless { "director" in c }, "movieDirector".takeUnless { "star" in c || "cast" in c })
            ok("movies" to movies.values.filter { m -> fields.any { f -> names(m, f).any { it.lowercase() == who } } }
                .sortedByDescending { it.n("movieDate") }.map(::movieNode))
        }
        "get-movie-details" -> movies[b.i("id")]?.let { m ->
            ok("movies" to movieNode(m).apply { add("movieFiles", filesOf(m.i("movieID")!!, m)) })
        } ?: err("Movie not found").apply { addProperty("status", 404) }
        "get-series-details", "get-series-episodes" -> {
            val s = series[b.i("id") ?: b.i("seriesID") ?: b.i("seriesId")] ?: return err("Series not found")
            val seasons = s.objs("seasons").filter { b.i("seasonNumber")?.let { n -> it.i("seasonNumber") == n } ?: true }.map(::seasonNode)
            if (action == "get-series-details") ok("series" to seriesNode(s), "seasons" to seasons)
            else ok("seasons" to seasons, "episodes" to seasons.flatMap { it.objs("episodes") })
        }
        "get-episode-file-data" -> {
            val list = b.i("episodeID")?.let { listOfNotNull(episodes[it]) }
                ?: episodes.values.filter { it.i("seriesID") == b.i("seriesID") }
            if (list.isEmpty()) err("Episode not found")
            else ok("series" to list.map { obj("episodeID" to it.i("episodeID"), "episodeName" to it.s("episodeName"), "files" to filesOf(it.i("episodeID")!!, it)) })
        }
        "record-download" -> {
            val m = movies[b.i("movieID")] ?: return err("Movie not found")
            m.addProperty("downloads", (m.i("downloads") ?: 0) + 1)
            downloads += obj("movieID" to b.i("movieID"), "fileID" to b.i("fileID"), "format" to b.s("format"), "fid" to b.s("fid"), "ts" to now())
            ok()
        }
        "get-movie-imdbreviews", "get-series-imdbreviews", "get-movie-imdbplotsummaries", "get-series-imdbplotsummaries",
        "get-movie-imdbsynopsis", "get-series-imdbsynopsis" -> {
            val extra = catalogue.getAsJsonObject("imdb").getAsJsonObject("${action.split('-')[1]}-${b.i("id")}")
            when {
                action.endsWith("reviews") -> ok("review" to (extra?.get("reviews") ?: JsonArray()))
                action.endsWith("summaries") -> ok("summaries" to (extra?.get("summaries") ?: JsonArray()))
                else -> ok("synopsis" to (extra?.s("synopsis") ?: ""))
            }
        }
        "signup" -> {
            val phone = b.s("phone")?.trim().orEmpty()
            val email = b.s("email")?.trim().orEmpty()
            when {
                users.values.any { it.s("phone") == phone } -> err("An account with this phone number already exists")
                users.values.any { it.s("email").equals(email, true) } -> err("An account with this email address already exists")
                else -> {
                    val id = (users.keys.maxOrNull() ?: 0) + 1
                    users[id] = obj("userID" to id, "firstName" to b.s("firstName")?.trim().orEmpty(), "lastName" to b.s("lastName")?.trim().orEmpty(),
                        "email" to email, "phone" to phone, "password" to b.s("password")?.trim().orEmpty(),
                        "userLanguage" to (b.s("userLanguage") ?: "en"), "showNotifications" to (b.b("showNotifications") ?: true))
                    merge(b, id)
                    ok("id" to id)
                }
            }
        }
        "login" -> {
            val u = users.values.firstOrNull { it.s("phone") == b.s("phone")?.trim() && it.s("password") == b.s("password")?.trim() }
            if (u == null) err("Invalid phone number or password") else {
                val id = u.i("userID")!!
                merge(b, id)
                val l = likes.values.filter { it.i("userID") == id }
                    .map { obj("likeID" to it.s("likeID"), "likeDate" to it.n("likeDate")!!.toLong(), *ids(it)) }
                val w = watchLater.values.filter { it.i("userID") == id }
                    .map { obj("entryID" to it.s("entryID"), "entryDate" to it.n("entryDate")!!.toLong(), *ids(it)) }
                val r = watchRecords.values.filter { it.i("userID") == id }.groupBy { "${it.i("movieID")}/${it.i("episodeID")}" }
                    .map { (_, g) -> g.maxByOrNull { it.n("watchDate")!! }!! }
                    .map { obj("watchID" to it.s("watchID"), "watchDate" to it.n("watchDate")!!.toLong(), "movieID" to it.i("movieID"),
                        "episodeID" to it.i("episodeID"), "seriesID" to it.i("seriesID"), "totalContentDuration" to it.n("totalContentDuration")!!.toLong(),
                        "watchPosition" to it.n("watchPosition")!!.toLong(), "completed" to it.b("completed")) }
                val ids = (l + w + r).mapNotNull { it.i("movieID") }.toSet()
                ok("user" to userNode(u), "likes" to l, "watchLater" to w, "watchRecords" to r,
                    "movies" to movies.filterKeys { it in ids }.values.map(::movieNode))
            }
        }
        "change-password", "change-email-address", "change-phone-number", "change-profile-name" -> {
            val u = users[b.i("userID")] ?: return err("User not found")
            val others = users.values.filter { it !== u }
            when (action) {
                "change-password" -> if (u.s("password") != b.s("oldPassword")?.trim()) return err("Old password is incorrect")
                    else u.addProperty("password", b.s("newPassword")?.trim())
                "change-email-address" -> if (others.any { it.s("email").equals(b.s("email")?.trim(), true) })
                    return err("An account with this email address already exists") else u.addProperty("email", b.s("email")?.trim())
                "change-phone-number" -> if (others.any { it.s("phone") == b.s("phone")?.trim() })
                    return err("An account with this phone number already exists") else u.addProperty("phone", b.s("phone")?.trim())
                else -> { u.addProperty("firstName", b.s("firstName")?.trim()); u.addProperty("lastName", b.s("lastName")?.trim()) }
            }
            ok()
        }
        "save-like" -> { save(likes, "likeID", "likeDate", b); ok() }
        "save-watch-later-entry" -> { save(watchLater, "entryID", "entryDate", b); ok() }
        "add-watch-record" -> { save(watchRecords, "watchID", "watchDate", b); ok() }
        "delete-like" -> { b.s("likeID")?.let { likes.remove(it) }; ok() }
        "delete-watch-later-entry" -> { b.s("entryID")?.let { watchLater.remove(it) }; ok() }
        "delete-watch-record" -> { b.s("watchID")?.let { watchRecords.remove(it) }; ok() }
        else -> err("Unknown action: $action")
    } }

    // ---- data helpers ----

    private fun subCats(kind: String) = catalogue.getAsJsonObject("subCategories").objs(kind)

    /** Sub-categories of [cats] (movies) or all (series) with items, by priority, the first [limit]. */
    private fun dashboard(kind: String, cats: List<Int>?, limit: Int = 15) = subCats(kind)
        .filter { (cats == null || it.i("catID") in cats) && it.getAsJsonArray("itemsList").size() > 0 }
        .sortedWith(compareBy({ it.i("subCategoryPriority") }, { it.i("subCategoryID") })).take(limit)

    private fun members(scs: List<JsonObject>, items: Map<Int, JsonObject>, kind: String) =
        scs.flatMap { sc -> sc.getAsJsonArray("itemsList").map { it.asInt } }.distinct().mapNotNull { items[it] }
            .map { if (kind == "movies") movieNode(it) else seriesNode(it) }

    private fun <T> page(list: List<T>, offset: Int, limit: Int) = list.drop(maxOf(0, offset)).take(maxOf(0, limit))

    /** Sorted (sortBy/sortOrder as the app sends them) and sliced by page (1-based; 0 counts as 1) and pageSize. */
    private fun listPage(list: List<JsonObject>, kind: String, b: JsonObject): List<JsonObject> {
        val p = prefix(kind)
        val key: (JsonObject) -> Comparable<*>? = when (b.s("sortBy")?.lowercase()) {
            "downloads" -> { o -> o.n("downloads") ?: 0.0 }
            "mdate", "tvdb_firstaired" -> { o -> o.n("${p}Date") }
            "mname", "dfolder" -> { o -> o.s("${p}Name")?.lowercase() }
            "imdbrating", "imdb_rating" -> { o -> o.n("imdbRating") }
            "lvupdate", "lupdate" -> { o -> o.n("itemUpdated") }
            else -> { o -> o.n("${p}ID") }
        }
        val order = compareBy(key, { it.n("${p}ID") })
        val size = b.i("pageSize")?.takeIf { it > 0 } ?: 20
        val sorted = list.sortedWith(if (b.s("sortOrder").equals("asc", true)) order else order.reversed())
        return page(sorted, (maxOf(1, b.i("page") ?: 1) - 1) * size, size).map { if (kind == "movies") movieNode(it) else seriesNode(it) }
    }

    private fun prefix(kind: String) = if (kind == "movies") "movie" else "series"

    private fun filterField(kind: String, type: String?): String? {
        val suffix = when (type?.lowercase()) { "genre" -> "Genres"; "starcast" -> "StarCast"; "director" -> "Director"; "tags" -> "Tags"; else -> return null }
        return prefix(kind) + suffix
    }

    private fun movieNode(m: JsonObject) = m.deepCopy().apply { remove("files"); remove("downloads") }
    private fun seriesNode(s: JsonObject) = s.deepCopy().apply { remove("seasons") }
    private fun seasonNode(season: JsonObject) = season.deepCopy().apply { objs("episodes").forEach { it.remove("files") } }
    private fun userNode(u: JsonObject) = u.deepCopy().apply { remove("password") }

    private fun contentServers() = catalogue.objs("contentServers").map {
        obj("serverAddress" to "127.0.0.1:$port/${it.s("name")}", "serverCertificate" to catalogue.s("serverCertificate"))
    }

    /** File nodes of a movie or episode: fileID = owner*10+n, one link per content server, named file-<fileID>.mp4. */
    private fun filesOf(owner: Int, o: JsonObject): JsonArray = JsonArray().apply {
        val formats = o.getAsJsonArray("files")?.map { it.asString } ?: listOf("mkv", "mp4")
        formats.forEachIndexed { n, format ->
            val spec = catalogue.getAsJsonObject("formats").getAsJsonObject(format)
            val fileID = owner * 10 + n + 1
            val name = "file-$fileID.mp4"
            mediaSizes[name] = spec.n("size")!!.toLong()
            val servers = catalogue.objs("contentServers")
            val links = servers.map { "$baseUrl/${it.s("name")}/media/$name" }
            add(obj("fileID" to fileID, "format" to format, "quality" to spec.s("quality"), "size" to spec.n("size")!!.toLong(),
                "streamLinks" to links, "downloadLinks" to links,
                "serverDetails" to servers.map { s -> s.deepCopy().apply { remove("name"); addProperty("url", "$baseUrl/${s.s("name")}/") } }))
        }
    }

    private fun ids(o: JsonObject) = arrayOf("movieID" to (o.i("movieID") ?: 0), "seriesID" to (o.i("seriesID") ?: 0), "episodeID" to (o.i("episodeID") ?: 0))

    /** Stores a sync item (save-like, save-watch-later-entry, add-watch-record) for its device and user. */
    private fun save(store: MutableMap<String, JsonObject>, idKey: String, dateKey: String, b: JsonObject, userID: Int? = null) {
        val id = b.s(idKey)?.trim()?.takeIf { it.isNotEmpty() } ?: return
        val item = JsonObject()
        b.entrySet().filter { it.key !in setOf("action", "appVersion") && !it.value.isJsonNull }.forEach { item.add(it.key, it.value) }
        // watchDate arrives in seconds from add-watch-record and in ms from login/signup; likes and entries carry none
        val date = b.n(dateKey)?.toLong()?.let { if (it < 100_000_000_000L) it * 1000 else it }
        item.addProperty(dateKey, date ?: store[id]?.n(dateKey)?.toLong() ?: now())
        ids(item).forEach { (k, v) -> item.addProperty(k, v) }
        if (idKey == "watchID") item.addProperty("seriesID", episodes[item.i("episodeID")]?.i("seriesID") ?: item.i("seriesID"))
        item.addProperty("userID", userID ?: b.i("userID") ?: 0)
        store[id] = item
    }

    /** login/signup: stores the uploaded lists for [userID] and gives the device's anonymous items to the user. */
    private fun merge(b: JsonObject, userID: Int) {
        val fid = b.s("fid")
        for ((key, store, idKey) in listOf(Triple("likedContent", likes, "likeID"),
                Triple("watchLaterContent", watchLater, "entryID"), Triple("watchRecordsContent", watchRecords, "watchID"))) {
            b.getAsJsonArray(key)?.filter { it.isJsonObject }?.forEach {
                save(store, idKey, idKey.replace("ID", "Date"), it.asJsonObject.deepCopy().apply { addProperty("fid", fid) }, userID)
            }
            store.values.filter { fid != null && it.s("fid") == fid && it.i("userID") == 0 }.forEach { it.addProperty("userID", userID) }
        }
        fid?.let { devices.getOrPut(it) { JsonObject() }.addProperty("userID", userID) }
    }

    companion object {
        private const val JSON = "application/json; charset=utf-8"
        private val gson = Gson()
        private val day = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("UTC") }
        @Volatile private var running: StandInServer? = null

        /** The running stand-in (started on a free loopback port the first time). */
        @JvmStatic @Synchronized fun start(): StandInServer = running ?: start(0)

        @JvmStatic @Synchronized fun start(port: Int): StandInServer =
            running?.takeIf { port == 0 || it.port == port } ?: StandInServer(port).also { running = it }

        /** `main [port]`: serves until the process is stopped. */
        @JvmStatic fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 0)
            println("Stand-in server on ${server.baseUrl} (Retrofit base URL ${server.apiUrl}, backend ${server.baseUrl}/ElneVia/)")
            Thread.currentThread().join()
        }

        private fun now() = System.currentTimeMillis()
        private fun ok(vararg kv: Pair<String, Any?>) = obj("response" to "OK", *kv)
        private fun err(message: String) = obj("response" to "ERROR", "error" to message)

        private fun obj(vararg kv: Pair<String, Any?>) = JsonObject().apply {
            kv.forEach { (k, v) -> if (v != null) add(k, v as? JsonElement ?: gson.toJsonTree(v)) }
        }

        private fun JsonObject.s(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
        private fun JsonObject.n(k: String): Double? = get(k)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asDouble }.getOrNull() }
        private fun JsonObject.i(k: String): Int? = n(k)?.toInt()
        private fun JsonObject.b(k: String): Boolean? = get(k)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean
        private fun JsonObject.objs(k: String): List<JsonObject> = getAsJsonArray(k)?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()

        /** A list field (JSON array) or a comma-separated one (star cast, director) as trimmed names. */
        private fun names(o: JsonObject, k: String): List<String> = when (val v = o[k]) {
            is JsonArray -> v.map { it.asString.trim() }
            null -> emptyList()
            else -> if (v.isJsonPrimitive) v.asString.split(',').map { it.trim() }.filter { it.isNotEmpty() } else emptyList()
        }

        private fun mediaByte(i: Long, seed: Int) = ((i * 31 + seed) xor (i ushr 9)).toByte()
    }
}
