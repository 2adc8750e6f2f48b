// Stand-in for Google's User Messaging Platform (consent service, not rebuilt): the parameters of a consent update.
package com.google.android.ump;

public class ConsentRequestParameters {
    final String adMobAppId;
    final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(Builder builder) {
        adMobAppId = builder.adMobAppId;
        debugSettings = builder.debugSettings;
    }

    public static class Builder {
        private String adMobAppId;
        private ConsentDebugSettings debugSettings;

        public Builder setAdMobAppId(String adMobAppId) {
            this.adMobAppId = adMobAppId;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
