package app.channel

interface ReplyHandler {
    fun onNewInstanceReply(obj: Any?)
}
