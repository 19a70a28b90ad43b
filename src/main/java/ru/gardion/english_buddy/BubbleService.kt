package ru.gardion.english_buddy

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.TextView
import app.common.ClickListener

/** Keeps a bubble over other apps; tapping it opens the word screen. */
class BubbleService : Service() {
    var bubble: View? = null

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        val atLeastOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        if (atLeastOreo) (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(NotificationChannel("bubble", "Пузырь Buddy", NotificationManager.IMPORTANCE_LOW))
        val builder = if (atLeastOreo) Notification.Builder(this, "bubble") else Notification.Builder(this)
        startForeground(1, builder.setSmallIcon(android.R.drawable.ic_input_add).setContentTitle("Buddy ловит слова").build())
        // a solid round placeholder with a short word on it
        val view = TextView(this)
        view.setText("EN")
        view.setTextColor(Color.WHITE)
        view.setGravity(Gravity.CENTER)
        view.setBackground(GradientDrawable().apply { setShape(GradientDrawable.OVAL); setColor(-12747777) })
        view.setOnClickListener(ClickListener(this, 2))
        val size = (56 * resources.displayMetrics.density).toInt()
        val type = if (atLeastOreo) LayoutParams.TYPE_APPLICATION_OVERLAY else LayoutParams.TYPE_PHONE
        val params = LayoutParams(size, size, type, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        (getSystemService(WINDOW_SERVICE) as WindowManager).addView(view, params)
        bubble = view
    }

    override fun onDestroy() {
        bubble?.let { (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(it) }
        super.onDestroy()
    }
}
