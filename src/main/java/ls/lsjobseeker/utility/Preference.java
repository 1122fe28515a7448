package ls.lsjobseeker.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored strings (user_detail, user_id, token), kept in SharedPreferences.
 */
public class Preference {
    private static final String NAME = "lsjobseeker";
    private final SharedPreferences preferences;

    private Preference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Preference getInstance(Context context) {
        return new Preference(context);
    }

    /**
     * The stored value, or "" when the key was never set.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
