package app.channel

import app.handler.MethodHandler

/** Carries messages between the app and Dart, by channel name. */
interface BinaryMessenger {
    fun send(channel: String, message: Any?, reply: ReplyHandler)

    fun setMethodCallHandler(channel: String, handler: MethodHandler)

    fun setMessageHandler(channel: String, handler: MessageHandler)
}
