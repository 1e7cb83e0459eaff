/* Stand-in for the Firebase Remote Config SDK's settings (see FirebaseRemoteConfig): nothing here uses them. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {
        /**
         * The flag is dropped; Firebase's builder keeps it.
         */
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
