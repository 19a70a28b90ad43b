package app.channel

interface MethodResult {
    fun success(result: Any?)

    fun notImplemented()
}
