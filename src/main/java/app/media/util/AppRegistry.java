/*
 * One shared instance maps component classes to components; components is null until init runs.
 */
package app.media.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's registry of components (the analytics provider among them), keyed by their type.
 */
public final class AppRegistry {

    private static final AppRegistry INSTANCE = new AppRegistry();

    public Map<Class<?>, Object> components;

    public static AppRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so concurrent first calls create one map; repeat calls keep the map and its
     * entries.
     */
    public synchronized void init() {
        if (components == null) {
            components = new HashMap<>();
        }
    }
}
