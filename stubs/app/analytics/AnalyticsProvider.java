/*
 * Stand-in for the analytics service's connector, under which its provider is registered.
 */
package app.analytics;

public interface AnalyticsProvider {
}
