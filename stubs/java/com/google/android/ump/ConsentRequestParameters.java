// Stand-in for Google's User Messaging Platform SDK (user-messaging-platform), which can't be had here.
// The parameters of a consent update: the builder's setter is a plain call that keeps nothing.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
