// Stand-in for the Google Analytics HitBuilders: each builder fills the parameters of one hit type.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<>();

        HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            params.put(key, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /**
     * Unlike the library's EventBuilder, this one has no setValue, so an event hit can carry no
     * value.
     */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() { super("event"); }
        public EventBuilder setCategory(String category) { return set("&ec", category); }
        public EventBuilder setAction(String action) { return set("&ea", action); }
        public EventBuilder setLabel(String label) { return set("&el", label); }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() { super("exception"); }
        public ExceptionBuilder setDescription(String description) { return set("&exd", description); }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() { super("screenview"); }
    }

    public static class SocialBuilder extends HitBuilder<SocialBuilder> {
        public SocialBuilder() { super("social"); }
        public SocialBuilder setNetwork(String network) { return set("&sn", network); }
        public SocialBuilder setAction(String action) { return set("&sa", action); }
        public SocialBuilder setTarget(String target) { return set("&st", target); }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() { super("timing"); }
        public TimingBuilder setCategory(String category) { return set("&utc", category); }
        public TimingBuilder setValue(long milliseconds) { return set("&utt", String.valueOf(milliseconds)); }
        public TimingBuilder setVariable(String variable) { return set("&utv", variable); }
        public TimingBuilder setLabel(String label) { return set("&utl", label); }
    }
}
