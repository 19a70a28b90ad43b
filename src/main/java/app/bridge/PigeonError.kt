package app.bridge

class PigeonError(val code: String, val errorMessage: String?, val details: Any?) : Throwable(errorMessage)
