/*
 * Runs one of five jobs chosen by `mode`, casting `first` and `second` to the types that job
 * needs. Mode 0 sends a JavaScript channel message across a message channel, but only while its
 * channel object is still registered. Modes 1 and 2 POST a word as JSON with blocking network
 * calls and then move their result onto the main thread: mode 1 shows a toast, while mode 2 posts
 * a new mode-3 task carrying the parsed card. Mode 3 rebuilds the activity's result area from that
 * card and swaps it in for the form. Any other mode applies a typeface.
 */
package app.bridge

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.common.ClickListener
import app.common.ToastRunnable
import app.network.HttpUtils
import app.pigeon.BasicMessageChannel
import app.pigeon.ChannelUtils
import app.widget.TypefaceSetter
import org.json.JSONObject
import ru.gardion.english_buddy.WordInputActivity
import java.net.HttpURLConnection
import java.net.URL

/**
 * Expected pairs are JsChannel and String for mode 0, Context and String for 1, WordInputActivity
 * with a String for 2 or a nullable JSONObject for 3, and TypefaceSetter and Typeface otherwise; a
 * wrong pair throws ClassCastException.
 */
class WordTask(val mode: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        when (mode) {
            // forwards a JavaScript channel message to the Dart side
            0 -> {
                val target = first as JsChannel
                val message = second as String
                val registrar = target.api.registrar
                // If the channel object has already been removed from the instance manager, a
                // missing-instance error is reported and no message is sent.
                if (!registrar.instanceManager.containsInstance(target)) {
                    ChannelUtils.reportMissingInstance(
                        "missing-instance-error",
                        "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.messenger
                    val codec = registrar.codec()
                    val channel = BasicMessageChannel(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                        codec
                    )
                    // The payload is the channel object followed by the message text, in that
                    // order.
                    channel.send(listOf(target, message), ReplyAdapter(5, Callback(0)))
                }
            }
            // adds a captured word and reports the outcome on the main thread
            1 -> {
                val ctx = first as Context
                val word = second as String
                var ok = false
                try {
                    // Android rejects network I/O on the main thread, so modes 1 and 2 only work
                    // off it, which is why their results are posted back.
                    val conn = URL("https://words-api.example/vocab/word/add").openConnection() as HttpURLConnection
                    conn.setRequestMethod("POST")
                    // Connecting may take up to 15 s and each read up to 60 s before an exception
                    // ends the attempt.
                    conn.setConnectTimeout(15000)
                    conn.setReadTimeout(60000)
                    conn.setDoOutput(true)
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.setRequestProperty("X-Device-Id", HttpUtils.deviceId(ctx))
                    conn.setRequestProperty("X-Device-Name", "Android (capture)")
                    // With no saved code, the invite header is still sent, just empty.
                    val inviteCode = ctx.getSharedPreferences("eb_prefs", Context.MODE_PRIVATE).getString("eb_code", "") ?: ""
                    conn.setRequestProperty("X-Invite-Code", inviteCode)
                    conn.getOutputStream().use { os ->
                        val body = JSONObject().put("word", word).toString()
                        os.write(body.toByteArray(Charsets.UTF_8))
                    }
                    // Only a 2xx status counts as added, so 201 gives true and 409 false; an
                    // exception anywhere above skips this and leaves ok false.
                    ok = conn.getResponseCode() in 200..299
                    conn.disconnect()
                } catch (e: Exception) {
                    // any failure is reported as not added
                }
                // The toast is posted to the main looper because this job runs off it, and
                // ToastRunnable gets only the success flag.
                Handler(Looper.getMainLooper()).post(ToastRunnable(ctx, ok))
            }
            // adds a typed word and shows the returned card on the UI thread
            2 -> {
                val activity = first as WordInputActivity
                val word = second as String
                var card: JSONObject? = null
                try {
                    val conn = URL("https://words-api.example/vocab/word/add").openConnection() as HttpURLConnection
                    conn.setRequestMethod("POST")
                    conn.setConnectTimeout(15000)
                    conn.setReadTimeout(60000)
                    conn.setDoOutput(true)
                    conn.setRequestProperty("Content-Type", "application/json")
                    HttpUtils.applyHeaders(activity, conn, "Android (capture)")
                    conn.getOutputStream().use { os ->
                        val body = JSONObject().put("word", word).toString()
                        os.write(body.toByteArray(Charsets.UTF_8))
                    }
                    // A 2xx body that is not valid JSON throws and leaves card null, and a body
                    // without a "card" object also yields null through optJSONObject.
                    val (code, resp) = HttpUtils.readResponse(conn)
                    conn.disconnect()
                    if (code in 200..299) {
                        card = JSONObject(resp).optJSONObject("card")
                    }
                } catch (e: Exception) {
                    card = null
                }
                // Mode 3 is posted on every path, with null standing for any failure, so the UI
                // always hears back.
                activity.runOnUiThread(WordTask(3, activity, card))
            }
            // renders the card, or a toast when adding failed
            3 -> {
                val activity = first as WordInputActivity
                val card = second as JSONObject?
                activity.addButton.setEnabled(true)
                // The button is re-enabled and relabelled before the null check, so it recovers
                // after both success and failure.
                activity.addButton.setText("Добавить")
                if (card != null) {
                    val jw = card.optString("word", "")
                    // An empty word from the server keeps the word the user typed, and wordView
                    // shows whichever is current.
                    if (jw.length > 0) {
                        activity.word = jw
                    }
                    // optString returns the empty-string fallback for missing keys, which the
                    // length checks below treat as absent.
                    val tr = card.optString("translation", "")
                    val en = card.optString("example_en", "")
                    val ru = card.optString("situation_ru", "")
                    // Clearing first stops earlier cards from piling up when another word is
                    // added.
                    activity.resultBox.removeAllViews()
                    val wordView = TextView(activity)
                    wordView.setText(activity.word)
                    wordView.setTextSize(22f)
                    wordView.setTextColor(-15327174)
                    wordView.setTypeface(Typeface.DEFAULT_BOLD)
                    val trView = TextView(activity).apply {
                        // An empty translation is replaced by a placeholder, so this row always
                        // appears, unlike the example and situation rows that are skipped when
                        // empty.
                        setText(if (tr.length > 0) tr else "перевод откроется в Buddy")
                        setTextSize(16f)
                        setTextColor(-15327174)
                        setTypeface(Typeface.DEFAULT_BOLD)
                        setPadding(0, activity.dp(2f), 0, 0)
                    }
                    activity.resultBox.addView(wordView)
                    activity.resultBox.addView(trView)
                    if (en.length > 0) {
                        val enView = TextView(activity)
                        enView.setText("“" + en + "”")
                        enView.setTextSize(14f)
                        enView.setTextColor(-10853256)
                        enView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC))
                        enView.setBackground(activity.roundedBackground(-1117705, 10f))
                        enView.setPadding(
                            activity.dp(12f), activity.dp(10f),
                            activity.dp(12f), activity.dp(10f)
                        )
                        activity.resultBox.addView(enView, WordInputActivity.marginParams(activity.dp(10f)))
                    }
                    if (ru.length > 0) {
                        val ruView = TextView(activity)
                        ruView.setText(ru)
                        ruView.setTextSize(13f)
                        ruView.setTextColor(-8748394)
                        activity.resultBox.addView(ruView, WordInputActivity.marginParams(activity.dp(8f)))
                    }
                    val actRow = LinearLayout(activity)
                    actRow.setOrientation(LinearLayout.HORIZONTAL)
                    val another = activity.makeButton(-1577739, "+ Ещё слово", -15327174)
                    val done = activity.makeButton(-12747777, "Открыть Buddy", Color.WHITE)
                    // Zero width with weight 1 on both buttons splits the row into equal halves.
                    val halfLeft = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
                    // Only the left button has a right margin, which makes the gap between the two
                    // halves.
                    halfLeft.rightMargin = activity.dp(9f)
                    actRow.addView(another, halfLeft)
                    actRow.addView(done, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f))
                    activity.resultBox.addView(actRow, WordInputActivity.marginParams(activity.dp(14f)))
                    another.setOnClickListener(ClickListener(activity, 3))
                    done.setOnClickListener(ClickListener(activity, 4))
                    // The form is swapped for the result card.
                    activity.formBox.setVisibility(View.GONE)
                    activity.resultBox.setVisibility(View.VISIBLE)
                } else {
                    // A null card covers network errors, non-2xx statuses, unparsable bodies and
                    // responses with no card.
                    Toast.makeText(activity, "Не вышло — проверь сеть", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // Every mode outside 0 to 3 ends here and just applies the typeface.
                val v = first as TypefaceSetter
                val tf = second as Typeface
                v.applyTypeface(tf)
            }
        }
    }
}
