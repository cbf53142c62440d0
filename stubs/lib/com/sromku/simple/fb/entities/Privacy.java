// Stand-in for the Privacy entity of simple-fb (com.sromku.simple.fb.entities), not the library:
// written from this app's calls.
package com.sromku.simple.fb.entities;

/**
 * Who may see a post.
 */
public final class Privacy {

    private final PrivacySettings settings;

    private Privacy(PrivacySettings settings) {
        this.settings = settings;
    }

    public enum PrivacySettings {
        EVERYONE
    }

    public static final class Builder {
        private PrivacySettings settings;

        public Builder setPrivacySettings(PrivacySettings settings) {
            this.settings = settings;
            return this;
        }

        public Privacy build() {
            return new Privacy(settings);
        }
    }
}
