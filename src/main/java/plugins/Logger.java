package plugins;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Log of the sign-in and cloud plugins, and the Google scopes they ask for.
 */
public class Logger {
    public static String cloudSyncUrl = "https://backend.example/CloudSync/";

    /** Names, birthdays and genders, the fields PeopleFetcher reads. */
    private static final List<String> PEOPLE_SCOPES = Arrays.asList(
            "https://www.googleapis.com/auth/userinfo.profile",
            "https://www.googleapis.com/auth/user.birthday.read",
            "https://www.googleapis.com/auth/user.gender.read");

    public static void log(String message, Class<?> source) {
        // The tag is the source's simple name. A null source throws before anything is logged.
        Log.d(source.getSimpleName(), message);
    }

    public static List<String> getPeopleScopes() {
        return PEOPLE_SCOPES;
    }

    /**
     * Returns the same list as getPeopleScopes, so changing one changes both.
     */
    public static List<String> getAuthorizationScopes() {
        return PEOPLE_SCOPES;
    }
}
