/*
 * Shows a full-screen confirmation after an account is created, with a 144 by 144 animated GIF
 * above a centred white label. The top app bar and the floating action button are turned off.
 * renderContent also schedules the activity to finish itself four seconds later on the main
 * thread.
 */
package com.elnevia.movies.ui

import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide
import com.elnevia.movies.R
import com.elnevia.movies.ui.theme.body1

class AccountCreatedScreen : ActivityBase() {
    override fun showTopAppBar(): Boolean {
        return false
    }

    override fun showFABButton(): Boolean {
        return false
    }

    override fun tabIndex(): Int = 3

    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Glide decodes the drawable as an animated GIF, scaled to 144 by 144 pixels, into a
            // classic ImageView that AndroidView embeds in the Compose layout.
            AndroidView(factory = {
                val img = ImageView(it)
                Glide.with(img).asGif().override(144,144).load(R.drawable.account_created_icon).into(img)
                return@AndroidView img
            })
            Text(text = stringResource(id = R.string.accountCreatedLabel),
                modifier = Modifier.padding(top = 15.dp),
                color = Color.White,
                textAlign = TextAlign.Center,
                style = body1)
        }
        // Close the screen automatically after four seconds
        val handler = Handler(Looper.getMainLooper())
        // This is posted to the main looper from inside the composable body, so each composition
        // of renderContent posts its own delayed call to finish.
        handler.postDelayed({
            finish()
        },4000)
    }
}
