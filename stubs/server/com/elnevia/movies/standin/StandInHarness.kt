// Stand-in set-up for the app's server: points both of the app's endpoints at StandInServer on loopback,
// through settings (ApiUrlManager's api_urls_list) and a JVM-wide https mapping for https://backend.example/.
package com.elnevia.movies.standin

import android.content.Context
import com.elnevia.movies.util.ApiUrlManager
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

object StandInHarness {
    /** ApiRequestGenerator's fixed host; its https URLs go to the stand-in's loopback port. */
    const val BACKEND_HOST = "backend.example"
    // System properties are JVM-wide, so a mapping installed from one Robolectric sandbox follows the latest server
    private const val PORT_PROPERTY = "elnevia.standin.port"
    private const val INSTALLED_PROPERTY = "elnevia.standin.https"

    /** Starts the stand-in if needed, stores its URL as the app's API URL list and maps the backend host to it. */
    @JvmStatic
    fun install(context: Context): StandInServer {
        val server = StandInServer.start()
        System.setProperty(PORT_PROPERTY, server.port.toString())
        installHttpsMapping()
        ApiUrlManager.initialize(context.applicationContext)
        ApiUrlManager.saveApiUrls(listOf(server.apiUrl))
        return server
    }

    @Synchronized
    private fun installHttpsMapping() {
        if (System.getProperty(INSTALLED_PROPERTY) != null) return
        // made before the factory exists, so it keeps the JDK's own https handler for every other host
        val jdkHttps = URL("https://$BACKEND_HOST/")
        URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") BackendHandler(jdkHttps) else null }
        System.setProperty(INSTALLED_PROPERTY, "true")
    }

    private class BackendHandler(private val jdkHttps: URL) : URLStreamHandler() {
        override fun openConnection(u: URL): URLConnection = openConnection(u, null)

        override fun openConnection(u: URL, p: Proxy?): URLConnection {
            val real = if (u.host.equals(BACKEND_HOST, ignoreCase = true))
                URL("http", "127.0.0.1", System.getProperty(PORT_PROPERTY).toInt(), u.file)
            else URL(jdkHttps, u.toExternalForm())
            return if (p == null) real.openConnection() else real.openConnection(p)
        }
    }
}
