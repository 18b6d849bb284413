// Stands in for com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
// (play-services-cast-framework), the full-screen controller of a Cast session. No Cast session can
// start on this host, so it has nothing to control.
package com.google.android.gms.cast.framework.media.widget

import android.app.Activity

open class ExpandedControllerActivity : Activity()
