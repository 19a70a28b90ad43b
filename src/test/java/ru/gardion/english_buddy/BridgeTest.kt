package ru.gardion.english_buddy

import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.widget.*
import app.bridge.*
import app.pigeon.*
import app.widget.TypefaceSetter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val manager = activity.api.registrar.instanceManager
    val prefix = "dev.flutter.pigeon.webview_flutter_android."

    @Test
    fun forwardsJavaScriptMessagesOfHeldChannels() {
        val held = JsChannel(activity.api)
        val identifier = manager.addInstance(held)
        held.postMessage("hello")
        JsChannel(activity.api).postMessage("lost")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Pair(prefix + "JavaScriptChannel.postMessage", listOf(identifier, "hello"))), activity.sent)
    }

    @Test
    fun releasesInstancesForDart() {
        val channel = prefix + "PigeonInternalInstanceManager.removeStrongReference"
        val released = JsChannel(activity.api)
        val identifier = manager.addInstance(released)
        assertEquals(listOf(null), activity.sendToNative(channel, listOf(identifier)))
        assertFalse(manager.containsInstance(released))
        assertEquals(listOf(null), activity.sendToNative(channel, listOf(identifier)))
        assertEquals(listOf(Pair(channel, listOf(identifier))), activity.sent)
    }

    @Test
    fun reportsNewInstanceErrors() {
        for ((kind, className) in listOf(1 to "WebViewPoint", 0 to "X509Certificate")) {
            val replies = ArrayList<Any?>()
            val handler = PigeonHandler(kind, ChannelHolder(object : ReplyCallback {
                override fun reply(result: Any?) {
                    replies.add(result)
                }
            }))
            val channel = BasicMessageChannel(activity, prefix + className + ".pigeon_newInstance", activity.api.registrar.codec())
            for (answer in listOf(listOf("bad", "failed", null), "no list", listOf(null))) {
                activity.dartReply = answer
                channel.send(listOf(1L), handler)
            }
            val unreachable = "Unable to establish connection on channel: '$prefix$className.pigeon_newInstance'."
            assertEquals(listOf(listOf("bad", "failed", null), listOf("channel-error", unreachable, "")), replies)
        }
    }

    @Test
    fun matchesViewsByClass() {
        val matcher = PigeonHandler(0, arrayOf<Class<*>>(ImageView::class.java, TextView::class.java))
        assertTrue(matcher.isInstanceOfAny(Button(activity)))
        assertFalse(matcher.isInstanceOfAny(View(activity)))
        assertFalse(matcher.isInstanceOfAny(null))
    }

    @Test
    fun appliesTypeface() {
        var applied: Typeface? = null
        WordTask(4, object : TypefaceSetter {
            override fun applyTypeface(typeface: Typeface) {
                applied = typeface
            }
        }, Typeface.MONOSPACE).run()
        assertEquals(Typeface.MONOSPACE, applied)
    }
}
