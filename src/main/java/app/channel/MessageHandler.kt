package app.channel

import app.pigeon.ReplyCallback

interface MessageHandler {
    fun releaseInstance(obj: Any?, reply: ReplyCallback)
}
