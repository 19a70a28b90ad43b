package app.bridge

import app.channel.ReplyHandler
import app.pigeon.ReplyCallback

class ReplyAdapter(val kind: Int, val callback: ReplyCallback) : ReplyHandler {
    override fun onNewInstanceReply(obj: Any?) {
        callback.reply(obj)
    }
}
