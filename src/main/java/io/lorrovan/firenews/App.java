/*
 * Keeps the process-wide Application instance so that static helpers can reach the private "user"
 * preferences file without a Context, and starts OneSignal push setup at launch. Every static
 * helper goes through instance, so none of them may run before onCreate has stored it; until then
 * they throw NullPointerException.
 */
package io.lorrovan.firenews;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;

import com.onesignal.OneSignal;

public class App extends Application {

    /**
     * Set once in onCreate; the preference helpers below all read through it.
     */
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OneSignal.startInit(this).init();
    }

    /**
     * the app is Arabic unless the saved "lang" preference says "en"
     */
    public static boolean isEnglish() {
        return "en".equals(userPreferences().getString("lang", "ar"));
    }

    /**
     * Fetched on each call rather than kept in a field; every flag and the "lang" value live in
     * this one file.
     */
    public static SharedPreferences userPreferences() {
        return instance.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * switch flags default to on, as OneSignal's own settings do
     */
    public static boolean getBoolean(String key) {
        return userPreferences().getBoolean(key, true);
    }

    public static void setBoolean(String key, boolean value) {
        // apply stores the value in memory at once and writes it to disk later, so a getBoolean
        // right after already sees the new value.
        userPreferences().edit().putBoolean(key, value).apply();
    }

    public static void LogInfo(String message) {
        Log.i("firenews", message);
    }

    /**
     * Resolves the string resource through the given context, then bolds it the same way as the
     * String overload.
     */
    public static CharSequence getFontStringBold(int resId, Context context) {
        return getFontStringBold(context.getString(resId), context);
    }

    /**
     * The span runs from 0 to the text's length, so the whole string is bold.
     */
    public static CharSequence getFontStringBold(String text, Context context) {
        SpannableString bold = new SpannableString(text);
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, bold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return bold;
    }
}
