package app.network

import android.content.Context
import java.net.HttpURLConnection

object HttpUtils {
    fun deviceId(context: Context): String =
        context.getSharedPreferences("eb_prefs", Context.MODE_PRIVATE).getString("eb_device", "") ?: ""

    fun applyHeaders(context: Context, conn: HttpURLConnection, deviceName: String) {
        conn.setRequestProperty("X-Device-Id", deviceId(context))
        conn.setRequestProperty("X-Device-Name", deviceName)
        conn.setRequestProperty("X-Invite-Code", context.getSharedPreferences("eb_prefs", Context.MODE_PRIVATE).getString("eb_code", "") ?: "")
    }

    // The body of a status other than 2xx is read from the error stream.
    fun readResponse(conn: HttpURLConnection): Pair<Int, String> {
        val code = conn.getResponseCode()
        val stream = if (code in 200..299) conn.getInputStream() else conn.getErrorStream()
        val body = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
        return Pair(code, body)
    }
}
