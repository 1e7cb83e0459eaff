/*
 * Checks the Global helpers and DateUtils.getTimeAgo under Robolectric, using the app's own
 * preferences, resources and a running MainActivity. Language is the state the tests share: with
 * no "lang" saved the helpers answer in Arabic, and english() stores "en" partway through a test,
 * so every later call in that test switches. That is why each test checks its Arabic results
 * before calling english(). Dates rest on one fixed instant and on UTC, so the expected strings
 * hold on any machine.
 */
package io.lorrovan.firenews.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import io.lorrovan.firenews.App;
import io.lorrovan.firenews.R;
import io.lorrovan.firenews.MainActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * 1,500,000,000 seconds after the epoch is 14 July 2017 at 02:40 UTC, the instant the parse
     * and format checks below expect.
     */
    private final Date date = new Date(1500000000000L);

    @Before
    public void utc() {
        // The expected 02:40 and 14 July hold only in UTC; setDefault changes the zone for the
        // whole JVM, not only for this class.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    private void english() {
        // Stores the preference the helpers take their language from; it stays for the rest of the
        // test that calls this.
        App.userPreferences().edit().putString("lang", "en").commit();
    }

    @Test
    public void loginLogoutAndCountryAreKeptInTheUserPreferences() {
        // Each value is its key plus "1", so a result like "uid1" under userId shows which info
        // key feeds which preference.
        Map<String, Object> info = new HashMap<>();
        for (String key : new String[]{"session", "uid", "account", "uname", "name_ar", "name_en", "role"}) {
            info.put(key, key + "1");
        }
        Global.saveLogin(info);
        SharedPreferences prefs = App.userPreferences();
        assertEquals("uid1", prefs.getString("userId", null));
        assertEquals("uname1", prefs.getString("username", null));
        // The email is expected to be saved as an empty string rather than left out.
        assertEquals("", prefs.getString("email", null));
        assertTrue(prefs.getBoolean("logged_in", false));

        Global.logoutUser();
        assertFalse(prefs.contains("session"));
        // getBoolean with default true returns false only when false is stored, so logout must
        // write the flag and not just remove it.
        assertFalse(prefs.getBoolean("logged_in", true));

        info.remove("role");
        // Without "role" the save throws, and the next check shows this happens before any session
        // reaches the preferences.
        assertThrows(NullPointerException.class, () -> Global.saveLogin(info));
        assertFalse(prefs.contains("session"));

        Global.saveCountry("BH", "973");
        assertEquals("BH", prefs.getString("country_short_name", null));
        assertEquals("973", prefs.getString("country_phone_code", null));
    }

    @Test
    public void datesAndMoneyAreFormattedAndParsed() {
        // Before english() the Arabic default names the month; the Locale argument overrides that
        // default.
        assertEquals("يوليو", Global.formatDate(date, "MMMM"));
        assertEquals("July 2017", Global.formatDate(date, "MMMM yyyy", Locale.US));
        english();
        // The default pattern gives a slash date and a 12-hour time, here 02:40AM for the UTC
        // instant, with fixed non-Latin text that remains even in English.
        assertEquals("2017/07/14\u0645 - \u0627\u0644\u0633\u0627\u0639\u0629 02:40AM", Global.formatDate(date));
        // Reformats text from one pattern to another; input that doesn't match the source pattern
        // gives null instead of throwing.
        assertEquals("2017-07-14", Global.formatDate("14/07/2017", "dd/MM/yyyy", "yyyy-MM-dd"));
        assertEquals(date, Global.parseDate("2017-07-14 02:40", "yyyy-MM-dd HH:mm"));
        assertNull(Global.parseDate("July", "yyyy-MM-dd"));
        assertNull(Global.formatDate("July", "dd/MM/yyyy", "yyyy-MM-dd"));

        // Without a pattern the amount gets a BHD prefix and three decimals, so 1.5 gives 1.500.
        assertEquals("BHD 1.500", Global.formatMoney(1.5f));
        assertEquals("2.0", Global.formatMoney(2f, "0.0"));
    }

    @Test
    public void hashesTitlesAndDataFollowTheirRules() throws Exception {
        // The empty-string MD5 is the well-known value; the second hash starts with zeros, which
        // shows each byte keeps both hex digits.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Global.getMD5(""));
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Global.getMD5("363"));

        // With no language saved the key gets _ar and index 0 of the pair is picked; after
        // english() it is _en and index 1.
        assertEquals("ar", Global.getLang());
        assertEquals("title_ar", Global.getTitleKey("title"));
        assertEquals("عنوان", Global.getTitle(new String[]{"عنوان", "Title"}));
        english();
        assertEquals("title_en", Global.getTitleKey("title"));
        assertEquals("Title", Global.getTitle(new String[]{"عنوان", "Title"}));

        // Values under "data" come back as strings (7 becomes "7"), and m_viewController is filled
        // with an empty string when it is absent.
        HashMap<String, Object> data = Global.parseJsonData(new JSONObject("{\"data\":{\"m_title_ar\":\"خبر\",\"m_data\":7}}"));
        assertEquals("خبر", data.get("m_title_ar"));
        assertEquals("7", data.get("m_data"));
        assertEquals("", data.get("m_viewController"));
        // A "data" that is text rather than an object, a missing "data" and a null argument all
        // give null.
        assertNull(Global.parseJsonData(new JSONObject("{\"data\":\"text\"}")));
        assertNull(Global.parseJsonData(new JSONObject("{}")));
        assertNull(Global.parseJsonData(null));

        // The template's %body% placeholder is replaced by the given markup; a template that can't
        // be read gives an empty string, not an exception.
        String page = Global.getHtml("template.html", "<p>x</p>", context);
        assertTrue(page.contains("<p>x</p>") && !page.contains("%body%"));
        assertEquals("", Global.getHtml("missing.html", "<p>x</p>", context));
    }

    @Test
    public void timeAgoBucketsByMinutesAndHours() {
        // getTimeAgo takes epoch seconds; the extra 5 s in several cases keeps the age off a
        // bucket edge if the clock ticks before the call, so 305 s still reads as 5 minutes.
        long now = System.currentTimeMillis() / 1000L;
        assertEquals("الآن", DateUtils.getTimeAgo(now, context));
        // The cases mark the edges: 90 s is one minute and 150 s two; 150 minutes is still two
        // hours, but 179 minutes already reads three, so hours are not simply floored. Arabic
        // counts use a dual word for 2, a plural for 3 to 10 and the singular from 11 on.
        assertEquals("منذ دقيقة", DateUtils.getTimeAgo(now - 90, context));
        assertEquals("منذ دقيقتين", DateUtils.getTimeAgo(now - 150, context));
        assertEquals("منذ 5 دقائق", DateUtils.getTimeAgo(now - 5 * 60 - 5, context));
        assertEquals("منذ 30 دقيقة", DateUtils.getTimeAgo(now - 30 * 60 - 5, context));
        assertEquals("منذ ساعة", DateUtils.getTimeAgo(now - 60 * 60, context));
        assertEquals("منذ ساعتين", DateUtils.getTimeAgo(now - 150 * 60, context));
        assertEquals("منذ 3 ساعات", DateUtils.getTimeAgo(now - 179 * 60 - 5, context));
        assertEquals("منذ 12 ساعة", DateUtils.getTimeAgo(now - 12 * 3600 - 5, context));
        // An age far beyond 12 hours, here the 2017 instant, falls back to the date in dd MMM
        // yyyy.
        assertEquals(Global.formatDate(new Date(1500000000000L), "dd MMM yyyy"), DateUtils.getTimeAgo(1500000000L, context));
        // A time in the future and the value 0 both give null.
        assertNull(DateUtils.getTimeAgo(now + 3600, context));
        assertNull(DateUtils.getTimeAgo(0, context));
    }

    @Test
    public void eachAlertShowsUntilItsOkButton() {
        // setup() drives MainActivity to resumed, so the dialogs have a live window to show in.
        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Global.alert(R.string.share, R.string.app_name, activity);
        assertClosesOnOk(activity.getString(R.string.app_name));
        Global.alert("Title", "Message", activity);
        assertClosesOnOk("Message");
        Global.alert(R.string.no_content, activity);
        assertClosesOnOk(activity.getString(R.string.no_content));
    }

    private void assertClosesOnOk(String message) {
        // Takes the last dialog Robolectric saw, so each alert must be checked before the next one
        // opens.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The button reads the Arabic OK because this test never switches the language.
        assertEquals("موافق", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Back must not close the alert; only its button dismisses it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's dismissal is posted to the main looper, so the looper is run before the
        // final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceInfoAndConnection() {
        assertEquals("1.0", Global.appVersion(context));
        ShadowBuild.setModel("Pixel 7 Pro");
        // Spaces in the model come back encoded as %20.
        assertEquals("Pixel%207%20Pro", Global.deviceModel());
        ShadowBuild.setVersionRelease("15");
        assertEquals("15", Global.deviceVer());
        assertEquals("مشاركة", Global.getString(R.string.share, context));

        // Robolectric starts with an active network; clearing all networks and the active info is
        // what makes hasConnection report false.
        assertTrue(Global.hasConnection(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Global.hasConnection(context));
    }
}
