package app.pigeon

interface ReplyCallback {
    fun reply(result: Any?)
}
