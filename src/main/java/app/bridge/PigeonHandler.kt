/*
 * Answers calls that arrive over several channel interfaces, and casts `target` to a different
 * type for each role. View matching needs an array of classes, instance release an ApiContext,
 * new-instance replies a ChannelHolder, and method calls a MainActivity, so each object serves
 * only the role whose target type it was built with. Method calls read and write the private
 * "eb_prefs" preferences and the activity's pending action, and can start or stop BubbleService.
 * Errors sent back to the other side are three-element code, message and details lists, while
 * success is a shorter list.
 */
package app.bridge

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import app.channel.MessageHandler
import app.channel.MethodCall
import app.channel.MethodResult
import app.channel.ReplyHandler
import app.channel.ViewMatcher
import app.common.ServiceStarter
import app.handler.MethodHandler
import app.pigeon.ChannelUtils
import app.pigeon.ReplyCallback
import ru.gardion.english_buddy.BubbleService
import ru.gardion.english_buddy.MainActivity

/**
 * `kind` is read only by onNewInstanceReply, where 1 selects the WebViewPoint channel and any
 * other value selects X509Certificate; a `target` of the wrong type fails with ClassCastException
 * at the first cast in the called method.
 */
class PigeonHandler(val kind: Int, val target: Any) : ViewMatcher, MessageHandler, MethodHandler, ReplyHandler {
    override fun isInstanceOfAny(view: View?): Boolean {
        // Returns true at the first class the view is an instance of; a null view matches no class
        // because isInstance(null) is false, and an empty array gives false.
        for (cls in target as Array<Class<*>>) if (cls.isInstance(view)) return true
        return false
    }

    // Removes the instance with the given identifier and replies with the wrapped result or error
    override fun releaseInstance(obj: Any?, reply: ReplyCallback) {
        val api = target as ApiContext
        // The cast and index run before the try, so an argument list that is empty or whose first
        // element is not a Long throws to the caller instead of being wrapped as an error reply.
        val identifier = (obj as List<*>)[0] as Long
        val wrapped: List<Any?> =
            try {
                api.registrar.instanceManager.remove<Any>(identifier, InstanceCallback(api))
                // Success is a one-element list holding null, so the receiver can tell it from the
                // three-element error lists below by its length.
                listOf(null)
            } catch (exception: Throwable) {
                // A PigeonError keeps its own code, message and details, while any other Throwable
                // is reported as its simple class name, its toString and a cause-plus-stack-trace
                // string.
                if (exception is PigeonError) {
                    listOf(exception.code, exception.errorMessage, exception.details)
                } else {
                    listOf(
                        exception.javaClass.simpleName,
                        exception.toString(),
                        "Cause: " + exception.cause + ", Stacktrace: " +
                            Log.getStackTraceString(exception)
                    )
                }
            }
        reply.reply(wrapped)
    }

    override fun onNewInstanceReply(obj: Any?) {
        when (kind) {
            1 -> {
                val reply = (target as ChannelHolder).value
                // A list longer than one element is an error triple whose details at index 2 may
                // be null, and it is forwarded as a PigeonError; a list of zero or one element
                // sends nothing.
                if (obj is List<*>) {
                    if (obj.size > 1) {
                        val code = obj[0] as String
                        val message = obj[1] as String
                        val details = obj[2] as String?
                        ChannelUtils.sendError(
                            PigeonError(code, message, details),
                            "WebViewPoint",
                            reply
                        )
                    }
                } else {
                    // A reply that is not a list, null included, means no answer came back on the
                    // channel, and it is reported as a channel error tagged with the class name.
                    ChannelUtils.sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.",
                        "",
                        "WebViewPoint",
                        reply
                    )
                }
            }
            else -> {
                // Same handling as kind 1 but with the X509Certificate channel name and tag; every
                // kind other than 1 lands here, including 0.
                val reply = (target as ChannelHolder).value
                if (obj is List<*>) {
                    if (obj.size > 1) {
                        val code = obj[0] as String
                        val message = obj[1] as String
                        val details = obj[2] as String?
                        ChannelUtils.sendError(
                            PigeonError(code, message, details),
                            "X509Certificate",
                            reply
                        )
                    }
                } else {
                    ChannelUtils.sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.",
                        "",
                        "X509Certificate",
                        reply
                    )
                }
            }
        }
    }

    override fun onMethodCall(call: MethodCall, reply: MethodResult) {
        val activity = target as MainActivity
        // WordTask mode 1 reads eb_code from this same preference file, so ids saved here feed its
        // invite-code header.
        val prefs = activity.getSharedPreferences("eb_prefs", Context.MODE_PRIVATE)
        when (call.method) {
            "bubbleState" -> reply.success(if (prefs.getBoolean("bubble_on", false)) "on" else "off")
            "getDevice" -> reply.success(prefs.getString("eb_device", "") ?: "")
            "getCode" -> reply.success(prefs.getString("eb_code", "") ?: "")
            "setDaily" -> {
                // A missing "on" argument stores true, matching the true default that getDaily
                // reads back.
                val on = call.argument<Boolean>("on") ?: true
                prefs.edit().putBoolean("eb_daily", on).apply()
                reply.success(true)
            }
            "getDaily" -> reply.success(prefs.getBoolean("eb_daily", true))
            "saveIds" -> {
                // Missing arguments become empty strings, which the edit below skips, so saveIds
                // never clears a stored id; for example, sending only a device leaves eb_code as
                // it was.
                val device = call.argument<String>("device") ?: ""
                val code = call.argument<String>("code") ?: ""
                prefs.edit().apply {
                    if (device.isNotEmpty()) putString("eb_device", device)
                    if (code.isNotEmpty()) putString("eb_code", code)
                }.apply()
                reply.success(true)
            }
            // the pending action is handed out only once
            "consumeAction" -> {
                // Reading and then clearing means a second call returns an empty string until
                // pendingAction is set again.
                val action = activity.pendingAction ?: ""
                activity.pendingAction = null
                reply.success(action)
            }
            "toggleBubble" -> {
                // возвращаем строку статуса: on|off|need_perm
                if (!android.provider.Settings.canDrawOverlays(activity)) {
                    // Without overlay permission, the system screen for this package is opened,
                    // bubble_on and the service are left unchanged, and the caller can toggle
                    // again once permission is granted.
                    activity.startActivity(
                        android.content.Intent(
                            android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            android.net.Uri.parse("package:" + activity.packageName)
                        ).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    reply.success("need_perm")
                    return
                }
                val intent = android.content.Intent(activity, BubbleService::class.java)
                // The stored flag, not whether the service is actually running, decides which way
                // the toggle goes.
                val on = prefs.getBoolean("bubble_on", false)
                if (on) {
                    activity.stopService(intent)
                    prefs.edit().putBoolean("bubble_on", false).apply()
                    reply.success("off")
                } else {
                    // On API 26 and above the start goes through ServiceStarter; older versions
                    // call startService directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ServiceStarter.start(activity, intent)
                    else activity.startService(intent)
                    prefs.edit().putBoolean("bubble_on", true).apply()
                    reply.success("on")
                }
            }
            else -> reply.notImplemented()
        }
    }
}
