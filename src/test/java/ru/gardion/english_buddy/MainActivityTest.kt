package ru.gardion.english_buddy

import android.content.Intent
import android.provider.Settings
import io.flutter.embedding.android.FlutterActivity.Companion.NOT_IMPLEMENTED
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun methodChannelAnswersDart() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("action", "daily")
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = controller.get()
        fun call(method: String, arguments: Any? = null) = activity.invokeMethod(MainActivity.CHANNEL, method, arguments)

        assertEquals(true, call("saveIds", mapOf("device" to "d1", "code" to "c1")))
        call("saveIds", mapOf("device" to "", "code" to ""))
        assertEquals(listOf("d1", "c1", true), listOf(call("getDevice"), call("getCode"), call("getDaily")))
        call("setDaily", mapOf("on" to false))
        assertEquals(false, call("getDaily"))
        call("setDaily", emptyMap<String, Any>())
        assertEquals(true, call("getDaily"))
        assertEquals(NOT_IMPLEMENTED, call("somethingElse"))

        assertEquals(listOf("daily", ""), listOf(call("consumeAction"), call("consumeAction")))
        controller.newIntent(Intent().putExtra("action", "words"))
        assertEquals("words", call("consumeAction"))

        assertEquals("need_perm", call("toggleBubble"))
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        assertEquals("package:ru.gardion.english_buddy", settings.dataString)
        assertEquals("off", call("bubbleState"))
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(listOf("on", "on"), listOf(call("toggleBubble"), call("bubbleState")))
        assertEquals(BubbleService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        assertEquals("off", call("toggleBubble"))
        assertEquals(BubbleService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
    }
}
