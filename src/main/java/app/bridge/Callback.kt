package app.bridge

import android.util.Log
import app.pigeon.ReplyCallback

class Callback(val kind: Int) : ReplyCallback {
    override fun reply(result: Any?) {
        when (kind) {
            // logs an error list, or no list at all
            0 -> if (result !is List<*> || result.size > 1) Log.e("Callback", "Dart answered with an error: $result")
        }
    }
}
