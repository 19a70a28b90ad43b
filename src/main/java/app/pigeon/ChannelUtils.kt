package app.pigeon

import android.util.Log
import app.bridge.PigeonError

object ChannelUtils {
    fun sendError(error: PigeonError, className: String, reply: ReplyCallback) {
        reply.reply(listOf(error.code, error.errorMessage, error.details))
    }

    fun sendChannelError(code: String, message: String, details: String, className: String, reply: ReplyCallback) {
        sendError(PigeonError(code, message, details), className, reply)
    }

    fun reportMissingInstance(code: String, message: String, details: String) {
        Log.e("ChannelUtils", "$code: $message $details")
    }
}
