/*
 * Stand-in for the analytics service (not had here): keeps each logged event, name and
 * parameters, instead of sending it.
 */
package app.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsProviderImpl implements AnalyticsProvider {
    public final List<String> events = new ArrayList<>();
    public final List<Bundle> params = new ArrayList<>();

    public synchronized void logEvent(String event, Bundle bundle) {
        events.add(event);
        params.add(bundle);
    }
}
