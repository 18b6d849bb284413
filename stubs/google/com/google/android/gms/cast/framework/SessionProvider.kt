// Stands in for com.google.android.gms.cast.framework.SessionProvider (play-services-cast-framework):
// a source of sessions other than Cast's own.
package com.google.android.gms.cast.framework

abstract class SessionProvider
