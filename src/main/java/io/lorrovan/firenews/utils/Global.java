/*
 * Static helpers shared across the app. They write and clear the signed-in user's fields in
 * App.userPreferences(), format and parse dates and money, fetch the public IP asynchronously,
 * show alert dialogs with one OK button, and read device, version and connectivity details. The
 * language-aware helpers all go through getLang(), so its "en" or "ar" result decides which title
 * is picked, which key suffix is added and which date locale is used. The class keeps no state of
 * its own beyond its two public static fields, which any caller can reassign.
 */
package io.lorrovan.firenews.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.lorrovan.firenews.App;
import io.lorrovan.firenews.R;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Global {


    public static int REQUEST_LOGIN = 212;

    // The public-IP lookup that getPublicIP asks; a run can point it at another server.
    public static String PUBLIC_IP_URL = "https://api.ipify.org/?format=text";



    /**
     * Copies the login response into preferences in one apply(). The keys session, uid, account,
     * uname, name_ar, name_en and role must be present and non-null, or toString() throws before
     * anything is written. Two keys are renamed on the way: uid is stored as userId and uname as
     * username.
     */
    public static void saveLogin(Map<String, Object> info) {
        SharedPreferences.Editor editor = App.userPreferences().edit();
        editor.putString("session", info.get("session").toString());
        editor.putString("userId", info.get("uid").toString());
        editor.putString("account", info.get("account").toString());
        editor.putString("username", info.get("uname").toString());
        editor.putString("name_ar", info.get("name_ar").toString());
        editor.putString("name_en", info.get("name_en").toString());
        // email is the only optional field. When it is absent, an empty string is stored instead
        // of leaving the previous value.
        String email = "";
        if(info.get("email") != null){
            email = info.get("email").toString();
        }
        editor.putString("email", email);
        editor.putString("role", info.get("role").toString());
        editor.putBoolean("logged_in", true);
        // Any stored password is overwritten with an empty string on each login.
        editor.putString("pass", "");
        editor.apply();
    }

    /**
     * Writing null through putString removes each key, so later reads get their defaults.
     * logged_in is set explicitly to false rather than removed.
     */
    public static void logoutUser(){
        SharedPreferences.Editor editor = App.userPreferences().edit();
        editor.putString("session", null);
        editor.putString("userId", null);
        editor.putString("account", null);
        editor.putString("username", null);
        editor.putString("name_ar", null);
        editor.putString("name_en", null);
        editor.putString("email", null);
        editor.putString("role", null);
        editor.putBoolean("logged_in", false);
        editor.putString("pass", null);
        editor.apply();
    }

    public static void saveCountry(String shortName, String phoneCode) {
        SharedPreferences.Editor editor = App.userPreferences().edit();
        editor.putString("country_phone_code", phoneCode);
        editor.putString("country_short_name", shortName);
        editor.apply();
    }

    /**
     * Loads an asset file as text and puts content in place of every %body% marker. If the asset
     * cannot be opened, the template becomes empty, so the result is an empty string whatever
     * content is.
     */
    public static String getHtml(String file, String content, Context context) {
        String html = "";
        try {
            InputStream is = context.getAssets().open(file);
            // The buffer is sized from available() and filled by a single read() call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            html = new String(buffer);
        } catch (IOException ex) {

        }
        html = html.replace("%body%", content);
        return html;
    }

    public static String getLang() {
        return App.isEnglish() ? "en" : "ar";
    }

    /**
     * Adds the language suffix to a key, so "title" becomes "title_en" in English and "title_ar"
     * otherwise.
     */
    @NonNull
    public static String getTitleKey(String titleKey) {
        return titleKey + "_" + getLang();
    }

    /**
     * Expects the Arabic title at index 0 and the English one at index 1. The array must have at
     * least two entries.
     */
    public static String getTitle(String[] titles) {
        return App.isEnglish() ? titles[1] : titles[0];
    }

    /**
     * Returns null when data is null, has no "data" key, or its "data" value is not a JSON object
     * (getJSONObject throws). Otherwise all four m_ fields are present in the map, with missing
     * ones as "".
     */
    public static HashMap<String, Object> parseJsonData(JSONObject data) {
        if (data != null) {
            if (data.has("data")) {
                try {
                    JSONObject item = data.getJSONObject("data");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("m_viewController", item.optString("m_viewController", ""));
                    map.put("m_title_ar", item.optString("m_title_ar", ""));
                    map.put("m_title_en", item.optString("m_title_en", ""));
                    map.put("m_data", item.optString("m_data", ""));
                    return map;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Issues an async GET to PUBLIC_IP_URL. The handler gets the body text via onFinish, or the
     * string "0" via onFailure.
     */
    public static void getPublicIP(final ApiHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(PUBLIC_IP_URL, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.onFailure("0");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // A 200 status with an empty body counts as failure, so onFinish always receives a
                // non-empty string.
                if (statusCode == 200 && response.length() != 0) {
                    handler.onFinish(response);
                } else {
                    handler.onFailure("0");
                }
            }
        });
    }


    /**
     * setCancelable(false) means back or an outside tap does not close the dialog; only the OK
     * button dismisses it. The other overloads behave the same way.
     */
    public static void alert(int title, int message, Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(App.getFontStringBold(title, activity))
                .setMessage(App.getFontStringBold(message, activity))
                .setCancelable(false)
                .setPositiveButton(App.getFontStringBold(R.string.ok, activity), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void alert(String title, String message, Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(App.getFontStringBold(title, activity))
                .setMessage(App.getFontStringBold(message, activity))
                .setCancelable(false)
                .setPositiveButton(App.getFontStringBold(R.string.ok, activity), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same dialog without a title.
     */
    public static void alert(int message, Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(App.getFontStringBold(message, activity))
                .setCancelable(false)
                .setPositiveButton(App.getFontStringBold(R.string.ok, activity), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static String appVersion(Context c) {
        PackageInfo pInfo = null;
        try {
            pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pInfo.versionName;
    }

    /**
     * Only spaces are escaped, so "Pixel 4" becomes "Pixel%204" and other characters pass through
     * unchanged.
     */
    public static String deviceModel() {
        return Build.MODEL.replace(" ", "%20");
    }

    public static String deviceVer() {
        return Build.VERSION.RELEASE;
    }

    // check connection
    public static boolean hasConnection(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks Wi-Fi, then mobile, then the active network, and returns true on the first one
        // that is connected. A missing network type yields null and falls through to the next
        // check.
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    public static String getString(int id, Context c){
        return c.getResources().getString(id);
    }

    /**
     * The non-ASCII characters in the pattern are not pattern letters, so they are copied
     * literally between the date and the time.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date d) {
        // hh is the 12-hour clock and a the AM/PM marker, both rendered in the getLang()
        // locale.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy/MM/dd\u0645 - \u0627\u0644\u0633\u0627\u0639\u0629 hh:mma", new Locale(getLang()));
        return dt.format(d);
    }

    /**
     * Each call builds a new SimpleDateFormat, so no formatter instance is shared between threads.
     */
    public static String formatDate(Date d, String format, Locale locale) {
        SimpleDateFormat dt = new SimpleDateFormat(format, locale);
        return dt.format(d);
    }

    public static String formatDate(Date d, String format) {
        SimpleDateFormat dt = new SimpleDateFormat(format, new Locale(getLang()));
        return dt.format(d);
    }

    /**
     * Returns null instead of throwing when the text does not match format. The locale from
     * getLang() affects how month and day names are read.
     */
    public static Date parseDate(String date, String format) {
        SimpleDateFormat dt = new SimpleDateFormat(format, new Locale(getLang()));
        Date date1 = null;
        try {
            date1 = dt.parse(date);
        } catch (ParseException e) {
        }
        return date1;
    }


    public static String formatDate(String dateString, String formatFrom, String formatTo){
        // Returns null, as parseDate does, when the text does not match formatFrom.
        SimpleDateFormat dt = new SimpleDateFormat(formatTo, new Locale(getLang()));
        Date date = parseDate(dateString, formatFrom);
        return date == null ? null : dt.format(date);
    }

    /**
     * With the default pattern, 2.5f becomes "BHD 2.500" and 12f becomes "BHD 12.000".
     */
    public static String formatMoney(Float price){
        return formatMoney(price, "BHD 0.000");
    }

    public static String formatMoney(Float price, String format){
        // Locale.US fixes "." as the decimal separator whatever the device locale is. applyPattern
        // then replaces the default number pattern.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        formatter.applyPattern(format);
        return formatter.format(price);
    }

    public static String getMD5(String input) {
        try {
            // Static getInstance method is called with hashing MD5
            MessageDigest md = MessageDigest.getInstance("MD5");

            // digest() method is called to calculate message digest
            //  of an input digest() return array of byte
            byte[] messageDigest = md.digest(input.getBytes());

            // Convert byte array into signum representation
            BigInteger no = new BigInteger(1, messageDigest);

            // Convert message digest into hex value
            String hashtext = no.toString(16);
            // BigInteger drops leading zero digits. A digest whose first byte is 0x0a would print
            // as 31 hex characters, so zeros are added back up to 32.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        }

        // For specifying wrong message digest algorithms
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

}
