package app.bridge

import app.pigeon.BasicMessageChannel

class InstanceCallback(val api: ApiContext) {
    fun onRemoved(identifier: Long) {
        val registrar = api.registrar
        BasicMessageChannel(registrar.messenger, CHANNEL, registrar.codec())
            .send(listOf(identifier), ReplyAdapter(5, Callback(0)))
    }

    companion object {
        // Dart releases instances on it too.
        const val CHANNEL = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference"
    }
}
