/*
 * Follows the settings path from MainActivity's menu into ShowFragment and checks the UserSettings
 * form: a header and three switches. Each switch starts from App's flags, which default to on, and
 * writes back to App's preferences and to OneSignal's own preferences when toggled.
 * notification_sounds is set to false beforehand, so one switch starts off and the stored value
 * can be seen in use.
 */
package io.lorrovan.firenews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import io.lorrovan.firenews.App;
import io.lorrovan.firenews.Db;
import io.lorrovan.firenews.MainActivity;
import io.lorrovan.firenews.R;
import io.lorrovan.firenews.ShowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    @Test
    public void menuOpensTheSwitchesWhichStartFromAndSaveTheFlags() {
        // Clears the database so the Home screen that MainActivity shows starts from an empty
        // tree.
        Db.clear();
        App.setBoolean("notification_sounds", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UserSettings.class.getName(), opened.getStringExtra("className"));

        // The intent captured from the menu click is used unchanged, so ShowFragment starts
        // exactly as the menu would start it.
        ShowFragment activity = Robolectric.buildActivity(ShowFragment.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView form = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Four children: the header text, then the switches for notifications, sound and vibration
        // in that order.
        assertEquals(4, form.getChildCount());
        assertEquals(activity.getString(R.string.notifications_settings), ((TextView) form.getChildAt(0)).getText().toString());
        SwitchCompat run = (SwitchCompat) form.getChildAt(1);
        SwitchCompat sound = (SwitchCompat) form.getChildAt(2);
        SwitchCompat vibrate = (SwitchCompat) form.getChildAt(3);
        assertTrue(run.isChecked());
        assertFalse(sound.isChecked());
        assertTrue(vibrate.isChecked());

        // Each click flips its switch, so the three flags end up off, on and off.
        run.performClick();
        sound.performClick();
        vibrate.performClick();
        assertFalse(App.getBoolean("notification"));
        assertTrue(App.getBoolean("notification_sounds"));
        assertFalse(App.getBoolean("notification_vibrate"));
        // OneSignal keeps its own copy of the sound and vibrate settings
        SharedPreferences oneSignal = activity.getSharedPreferences("OneSignal", 0);
        // OneSignal's copy may be written later than App's, so the test waits for the vibrate flag
        // before asserting both.
        Db.waitFor(() -> !oneSignal.getBoolean("GT_VIBRATE_ENABLED", true));
        assertFalse(oneSignal.getBoolean("GT_VIBRATE_ENABLED", true));
        assertTrue(oneSignal.getBoolean("GT_SOUND_ENABLED", false));
    }
}
