package com.elnevia.movies

import org.junit.Assume.assumeTrue

/** Tests that open a Realm (directly or through the app's managers) call this first. */
fun assumeRealmLoads() = assumeTrue(
    "Realm's native library exists only for x86_64 Linux; on aarch64 a Realm cannot be opened",
    System.getProperty("os.arch") in setOf("amd64", "x86_64")
)
