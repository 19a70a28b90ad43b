package app.handler

import app.channel.MethodCall
import app.channel.MethodResult

interface MethodHandler {
    fun onMethodCall(call: MethodCall, reply: MethodResult)
}
