// Stand-in for the Profile entity of simple-fb (com.sromku.simple.fb.entities), not the library:
// written from this app's calls.
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.Attributes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A user's profile: the requested Graph fields of the signed-in account; the others are null.
 */
public final class Profile {

    private final Map<String, String> fields = new HashMap<>();

    /** Made by SimpleFacebook.getProfile from the account's fields. */
    public Profile(Map<String, String> account, Properties properties) {
        for (String name : properties.names) {
            fields.put(name, account.get(name));
        }
    }

    public String getId() {
        return fields.get(Properties.ID);
    }

    public String getName() {
        return fields.get(Properties.NAME);
    }

    public String getEmail() {
        return fields.get(Properties.EMAIL);
    }

    public String getGender() {
        return fields.get(Properties.GENDER);
    }

    public String getFirstName() {
        return fields.get(Properties.FIRST_NAME);
    }

    public String getMiddleName() {
        return fields.get(Properties.MIDDLE_NAME);
    }

    public String getLastName() {
        return fields.get(Properties.LAST_NAME);
    }

    /** The picture's URL. */
    public String getPicture() {
        return fields.get(Properties.PICTURE);
    }

    public String getLocale() {
        return fields.get(Properties.LOCALE);
    }

    public String getBirthday() {
        return fields.get(Properties.BIRTHDAY);
    }

    public List<String> getLanguages() {
        // Unlike simple-fb, which reads languages from the Graph response, this stub splits one
        // comma-separated string and trims spaces around each comma: "English , French" gives
        // [English, French], and a missing field gives null.
        String languages = fields.get(Properties.LANGUAGES);
        return languages != null ? Arrays.asList(languages.split("\\s*,\\s*")) : null;
    }

    public Location getLocation() {
        String location = fields.get(Properties.LOCATION);
        return location != null ? new Location(location) : null;
    }

    /**
     * The fields to read, by Graph name.
     */
    public static final class Properties {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String EMAIL = "email";
        public static final String GENDER = "gender";
        public static final String LANGUAGES = "languages";
        public static final String FIRST_NAME = "first_name";
        public static final String MIDDLE_NAME = "middle_name";
        public static final String LAST_NAME = "last_name";
        public static final String LOCALE = "locale";
        public static final String LOCATION = "location";
        public static final String BIRTHDAY = "birthday";
        public static final String PICTURE = "picture";

        private final Set<String> names;

        private Properties(Set<String> names) {
            this.names = names;
        }

        public static final class Builder {
            private final Set<String> names = new HashSet<>();

            public Builder add(String property) {
                names.add(property);
                return this;
            }

            /** The attributes shape the field on Facebook; the stand-in's account gives it as set. */
            public Builder add(String property, Attributes attributes) {
                names.add(property);
                return this;
            }

            public Properties build() {
                return new Properties(new HashSet<>(names));
            }
        }
    }
}
