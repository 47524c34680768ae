package app.core;

/**
 * The web client's loading indicator.
 */
public final class LoadingIndicator {
}
