package app.channel

class MethodCall(val method: String, val arguments: Any?) {
    // one entry of a map argument
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
