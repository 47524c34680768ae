/*
 * createErrorMessage returns message as given, and access and source do not change the result.
 */
package app.error

class ErrorMessageAccess(val source: String?) {
    companion object {
        @JvmStatic
        fun createErrorMessage(access: ErrorMessageAccess, source: String, message: String): String {
            return message
        }
    }
}
