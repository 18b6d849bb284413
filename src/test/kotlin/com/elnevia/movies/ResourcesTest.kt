/*
 * Confirms under Robolectric, with a plain Application, that ids in the hand-written R resolve to
 * the intended compiled resources: two strings, one of them formatted with an argument, and two
 * drawables.
 */
package com.elnevia.movies

import android.app.Application
import android.graphics.drawable.VectorDrawable
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The hand-written R's ids point at the resources compiled from src/main/res with the app's manifest. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun stringsResolveThroughHandWrittenR() {
        assertEquals("ElneVia", context.getString(R.string.app_name))
        // The email argument is formatted into the logout confirmation text.
        assertEquals("Are you sure you want to log out of a@b.c?", context.getString(R.string.confirmLogoutLabel, "a@b.c"))
    }

    @Test
    fun drawablesResolveThroughHandWrittenR() {
        assertNotNull(context.getDrawable(R.drawable.placeholder_image))
        // ImageVector.vectorResource needs a <vector> drawable
        assertTrue(context.getDrawable(R.drawable.ic_close) is VectorDrawable)
    }
}
