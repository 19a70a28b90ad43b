package app.common

import android.content.Context
import android.content.Intent
import android.view.View
import app.bridge.WordTask
import ru.gardion.english_buddy.MainActivity
import ru.gardion.english_buddy.WordInputActivity

/** The kind picks the job, and target must have the type that job casts it to. */
class ClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // adds the typed word; an empty field sends nothing
            1 -> {
                val activity = target as WordInputActivity
                val typed = activity.input.getText().toString().trim()
                if (typed.isEmpty()) return
                activity.addButton.setEnabled(false)
                activity.addButton.setText("Добавляю…")
                activity.word = typed
                Thread(WordTask(2, activity, typed)).start()
            }
            // the bubble opens the word screen
            2 -> {
                val context = target as Context
                context.startActivity(
                    Intent(context, WordInputActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            // another word: the result card is swapped back for an empty form
            3 -> {
                val activity = target as WordInputActivity
                activity.input.setText("")
                activity.resultBox.setVisibility(View.GONE)
                activity.formBox.setVisibility(View.VISIBLE)
            }
            // opens the app on the user's words, which consumeAction hands to Dart
            else -> {
                val activity = target as WordInputActivity
                activity.startActivity(Intent(activity, MainActivity::class.java).putExtra("action", "words"))
                activity.finish()
            }
        }
    }
}
