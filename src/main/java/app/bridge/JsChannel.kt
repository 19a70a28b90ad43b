package app.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/** The object that a web page's JavaScript posts its messages to. */
class JsChannel(val api: ApiContext) {
    // JavaScript calls this on a thread of its own.
    @JavascriptInterface
    fun postMessage(message: String) {
        Handler(Looper.getMainLooper()).post(WordTask(0, this, message))
    }
}
