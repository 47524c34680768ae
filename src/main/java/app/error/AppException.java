/*
 * An unchecked exception that carries only a message, plus one shared ErrorMessageAccess built
 * with null.
 */
package app.error;

public final class AppException extends RuntimeException {

	public static final ErrorMessageAccess helper = new ErrorMessageAccess(null);

	public AppException(final String message) {
		super(message);
	}

}
