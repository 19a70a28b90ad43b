package app.pigeon

import app.channel.BinaryMessenger
import app.channel.ReplyHandler

class BasicMessageChannel(val messenger: BinaryMessenger, val name: String, val codec: (Any?) -> Any?) {
    fun send(message: Any?, reply: ReplyHandler) {
        messenger.send(name, codec(message), reply)
    }
}
