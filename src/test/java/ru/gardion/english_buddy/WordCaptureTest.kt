package ru.gardion.english_buddy

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.*
import android.widget.TextView
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class WordCaptureTest {
    companion object {
        var server: Process? = null

        fun answers() = try { Socket("words-api.example", 443).close(); true } catch (e: Exception) { false }

        @BeforeClass @JvmStatic
        fun startWordsApi() {
            if (!answers()) server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WordsApi.java").inheritIO().start()
            repeat(300) { if (answers()) return else Thread.sleep(100) }
        }

        @AfterClass @JvmStatic
        fun stopWordsApi() {
            server?.destroy()
        }
    }

    val app = RuntimeEnvironment.getApplication()

    fun saveDevice() = app.getSharedPreferences("eb_prefs", Context.MODE_PRIVATE).edit().putString("eb_device", "d1").commit()

    // runs the main looper until the request's outcome is shown
    fun waitFor(done: () -> Boolean) {
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(50) }
        fail("no outcome shown")
    }

    fun selectText(text: String): String {
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, text)
        val toasts = ShadowToast.shownToastCount()
        assertTrue(Robolectric.buildActivity(WordInputActivity::class.java, intent).create().get().isFinishing)
        waitFor { ShadowToast.shownToastCount() > toasts }
        return ShadowToast.getTextOfLatestToast()
    }

    fun type(activity: WordInputActivity, typed: String): List<String> {
        activity.input.setText(typed)
        activity.addButton.performClick()
        assertFalse(activity.addButton.isEnabled)
        waitFor { activity.addButton.isEnabled }
        return texts(activity.resultBox)
    }

    fun texts(group: ViewGroup): List<String> = (0 until group.childCount).map { group.getChildAt(it) }
        .flatMap { if (it is ViewGroup) texts(it) else listOf((it as TextView).text.toString()) }

    fun button(activity: WordInputActivity, index: Int) =
        (activity.resultBox.getChildAt(activity.resultBox.childCount - 1) as ViewGroup).getChildAt(index)

    @Test
    fun addsSelectedTextForSavedDevice() {
        assertEquals("Не удалось добавить слово", selectText("borrow"))
        saveDevice()
        assertEquals("Слово добавлено в Buddy", selectText("borrow"))
    }

    @Test
    fun typedWordShowsCard() {
        val activity = Robolectric.buildActivity(WordInputActivity::class.java).setup().get()
        activity.input.setText("  ")
        activity.addButton.performClick()
        assertTrue(activity.addButton.isEnabled)
        type(activity, "apple")
        assertEquals("Не вышло — проверь сеть", ShadowToast.getTextOfLatestToast())

        saveDevice()
        val card = listOf("apple", "яблоко", "“An apple a day.”", "На рынке", "+ Ещё слово", "Открыть Buddy")
        assertEquals(card, type(activity, " Apple "))
        assertEquals(View.GONE, activity.formBox.visibility)
        button(activity, 0).performClick()
        assertEquals(View.VISIBLE, activity.formBox.visibility)
        assertEquals("", activity.input.text.toString())

        assertEquals("перевод откроется в Buddy", type(activity, "Kettle")[1])
        button(activity, 1).performClick()
        assertTrue(activity.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("words", main.invokeMethod(MainActivity.CHANNEL, "consumeAction"))
    }

    @Test
    fun bubbleOpensWordScreen() {
        ShadowSettings.setCanDrawOverlays(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.invokeMethod(MainActivity.CHANNEL, "toggleBubble")
        val controller = Robolectric.buildService(BubbleService::class.java, shadowOf(main).nextStartedService).create()
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
        val windows = Shadow.extract<ShadowWindowManagerImpl>(controller.get().getSystemService(WindowManager::class.java))
        val bubble = windows.views.single { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }
        bubble.performClick()
        assertEquals(WordInputActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        controller.destroy()
        assertFalse(bubble in windows.views)
    }
}
