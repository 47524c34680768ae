package app.error

object ErrorMessageAccess {
    /**
     * Returns message as given, whatever source is.
     */
    fun createErrorMessage(source: String, message: String): String {
        return message
    }
}
