/*
 * Builds an OkHttpClient whose TLS trust comes from an in-memory key store. The key store is
 * filled first from the raw resources listed in SERVER_CERTS, then from the certificate text
 * stored on each content server that ContentServerManager returns. The key store then feeds a
 * TrustManagerFactory, and that factory's first trust manager and a TLSv1.2 SSLContext socket
 * factory are passed to the builder. A local hostname verifier delegates to the platform default.
 */
package com.elnevia.movies.util

import android.content.Context
import com.elnevia.movies.managers.ContentServerManager
import okhttp3.OkHttpClient
import java.io.BufferedInputStream
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class UnsafeGlideHttpClient {
    fun unsafeOkHttpClient(ctx: Context): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null creates an empty, initialized store; it must come before any
        // setCertificateEntry, which throws KeyStoreException on an uninitialized store.
        keyStore.load(null, null)
        val cf = CertificateFactory.getInstance("X.509")
        for (servCert: Int in ElneViaConstants.GeneralConstants.SERVER_CERTS) {
            BufferedInputStream(ctx.resources.openRawResource(servCert), 4096).use { servCertInput ->
                val cert: Certificate = cf.generateCertificate(servCertInput)
                // The alias is built from the resource id, so each listed raw resource gets its
                // own entry.
                keyStore.setCertificateEntry("ca-$servCert", cert)
            }
        }
        val contentServers = ContentServerManager(ctx).getContentServersList()
        if (contentServers != null && contentServers.isNotEmpty()) {
            for (contentServer in contentServers) {
                val id = contentServer.serverAddress
                // A server without a stored certificate is skipped instead of failing the whole
                // build.
                val serverCert = contentServer.serverCertificate ?: continue
                // The text is turned into bytes before parsing; a malformed certificate makes
                // generateCertificate throw, which aborts client construction.
                val ca: Certificate = serverCert.toByteArray().inputStream().buffered().use { cf.generateCertificate(it) }
                // The alias is the server address, so two servers with the same address leave only
                // the last certificate in the store.
                keyStore.setCertificateEntry(id, ca)
            }
        }
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(keyStore)
        val sslContext: SSLContext = SSLContext.getInstance("TLSv1.2")
        sslContext.init(null, tmf.trustManagers, null)
        val sslFactory: SSLSocketFactory = sslContext.socketFactory
        // The cast relies on the default factory putting an X509TrustManager first in its array.
        builder.sslSocketFactory(sslFactory, tmf.trustManagers[0] as X509TrustManager)

        // Checks the host name against the certificate; trust is limited to the pinned certificates above
        class NullHostNameVerifier : HostnameVerifier {
            override fun verify(hostname: String?, session: SSLSession?): Boolean {
                // A null hostname or session is rejected before the default verifier is consulted.
                return hostname != null && session != null &&
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }
        }
        builder.hostnameVerifier(NullHostNameVerifier())
        return builder.build()
    }
}
