/*
 * A Builder collects the type, the intoSet flag and handlers in the order added; build turns them
 * into an immutable Request.
 */
package app.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes a request for a component: its class, whether it joins a set of such components, and
 * its handlers.
 */
public final class Request {
    public final Class<?> type;
    public final boolean intoSet;
    public final List<RequestHandler> handlers;

    private Request(Builder builder) {
        this.type = builder.type;
        this.intoSet = builder.intoSet;
        // Copied at build time, so handlers added to the builder later leave this Request's list
        // unchanged; the list itself rejects changes.
        this.handlers = Collections.unmodifiableList(new ArrayList<>(builder.handlers));
    }

    public static final class Builder {
        private final Class<?> type;
        private boolean intoSet;
        private final List<RequestHandler> handlers = new ArrayList<>();

        public Builder(Class<?> type) {
            this.type = type;
        }

        /**
         * intoSet stays false unless this is called.
         */
        public Builder intoSet() {
            intoSet = true;
            return this;
        }

        public Builder addHandler(RequestHandler handler) {
            handlers.add(handler);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
