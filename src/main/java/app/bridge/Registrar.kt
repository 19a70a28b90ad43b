package app.bridge

import app.channel.BinaryMessenger

class Registrar(val messenger: BinaryMessenger, val instanceManager: InstanceManager) {
    // Held instances are written as their identifiers, other values as they are.
    fun codec(): (Any?) -> Any? = { message ->
        if (message is List<*>) message.map { instanceManager.getIdentifier(it) ?: it } else message
    }
}
