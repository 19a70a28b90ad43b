package app.common

import android.content.Context
import android.widget.Toast

class ToastRunnable(val context: Context, val ok: Boolean) : Runnable {
    override fun run() {
        val text = if (ok) "Слово добавлено в Buddy" else "Не удалось добавить слово"
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
