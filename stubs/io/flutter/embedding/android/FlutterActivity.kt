// Stand-in for the Flutter engine and the Dart side, which can't be had here: a caller plays Dart
// through the handlers the app registers; what the app sends is recorded and answered with dartReply.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import app.channel.*
import app.handler.MethodHandler
import app.pigeon.ReplyCallback

open class FlutterActivity : Activity(), BinaryMessenger {
    val methodHandlers = HashMap<String, MethodHandler>()
    val messageHandlers = HashMap<String, MessageHandler>()
    val sent = ArrayList<Pair<String, Any?>>()
    var dartReply: Any? = listOf<Any?>() // Dart's success

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureFlutterEngine(this)
    }

    open fun configureFlutterEngine(messenger: BinaryMessenger) {}

    override fun send(channel: String, message: Any?, reply: ReplyHandler) {
        sent.add(Pair(channel, message))
        reply.onNewInstanceReply(dartReply)
    }

    override fun setMethodCallHandler(channel: String, handler: MethodHandler) {
        methodHandlers[channel] = handler
    }

    override fun setMessageHandler(channel: String, handler: MessageHandler) {
        messageHandlers[channel] = handler
    }

    fun invokeMethod(channel: String, method: String, arguments: Any? = null): Any? {
        var answer: Any? = null
        methodHandlers.getValue(channel).onMethodCall(MethodCall(method, arguments), object : MethodResult {
            override fun success(result: Any?) { answer = result }
            override fun notImplemented() { answer = NOT_IMPLEMENTED }
        })
        return answer
    }

    fun sendToNative(channel: String, message: Any?): Any? {
        var answer: Any? = null
        messageHandlers.getValue(channel).releaseInstance(message, object : ReplyCallback {
            override fun reply(result: Any?) { answer = result }
        })
        return answer
    }

    companion object {
        const val NOT_IMPLEMENTED = "notImplemented"
    }
}
