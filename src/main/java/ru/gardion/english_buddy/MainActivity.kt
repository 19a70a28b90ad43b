package ru.gardion.english_buddy

import android.content.Intent
import android.os.Bundle
import app.bridge.ApiContext
import app.bridge.InstanceCallback
import app.bridge.InstanceManager
import app.bridge.PigeonHandler
import app.bridge.Registrar
import app.channel.BinaryMessenger
import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {
    // the action that the app was opened for, until Dart consumes it
    var pendingAction: String? = null
    lateinit var api: ApiContext

    override fun onCreate(savedInstanceState: Bundle?) {
        pendingAction = intent.getStringExtra("action")
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        pendingAction = intent.getStringExtra("action")
    }

    override fun configureFlutterEngine(messenger: BinaryMessenger) {
        messenger.setMethodCallHandler(CHANNEL, PigeonHandler(0, this))
        api = ApiContext(Registrar(messenger, InstanceManager()))
        messenger.setMessageHandler(InstanceCallback.CHANNEL, PigeonHandler(0, api))
    }

    companion object {
        const val CHANNEL = "english_buddy/native"
    }
}
