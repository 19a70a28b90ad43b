package app.common

import android.content.Context
import android.content.Intent

object ServiceStarter {
    // API 26 and up only start a background service as a foreground service.
    fun start(context: Context, intent: Intent) {
        context.startForegroundService(intent)
    }
}
