// Stand-in for Google Play services' Person (not the real library): the signed-in user's profile,
// as handed to the stand-in Plus.AccountApi by a test's own call.
package com.google.android.gms.plus.model.people;

public interface Person {
    Name getName();

    String getDisplayName();

    /** The profile picture, or null when the profile has none. */
    Image getImage();

    /** Gender.MALE, Gender.FEMALE, or another value for neither. */
    int getGender();

    /** YYYY-MM-DD. */
    String getBirthday();

    interface Name {
        String getGivenName();

        String getFamilyName();
    }

    interface Image {
        String getUrl();
    }

    final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;

        private Gender() {
        }
    }
}
