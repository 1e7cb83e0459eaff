/*
 * Uses UserSettings hosted in ShowFragment to test the helpers every FragmentBase screen inherits.
 * These are the title taken from the "title" argument, showFragment and back within the activity's
 * back stack, and the action bar logo. They also include starting another ShowFragment with or
 * without a request code, and setting the activity result. The steps share one activity, and the
 * final back finishes it only because the earlier back emptied the stack.
 */
package io.lorrovan.firenews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import io.lorrovan.firenews.R;
import io.lorrovan.firenews.ShowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FragmentBaseTest {

    @Test
    public void screensNavigateStartOthersAndReturnResults() {
        Bundle args = new Bundle();
        args.putString("title", "الإعدادات");
        Intent intent = new Intent().putExtra("className", UserSettings.class.getName()).putExtra("fragArgs", args);
        ShowFragment activity = Robolectric.buildActivity(ShowFragment.class, intent).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentBase first = (FragmentBase) fm.findFragmentById(R.id.fragment_container);
        assertEquals("الإعدادات", activity.getTitle().toString());

        // showFragment replaces the hosted fragment and adds the change to the back stack, as the
        // count of 1 confirms.
        first.showFragment(UserSettings.newInstance());
        fm.executePendingTransactions();
        FragmentBase second = (FragmentBase) fm.findFragmentById(R.id.fragment_container);
        assertNotSame(first, second);
        assertEquals(1, fm.getBackStackEntryCount());
        // With one entry on the stack, back pops it instead of finishing the activity.
        second.back();
        fm.executePendingTransactions();
        assertEquals(0, fm.getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        // Setting a logo is expected to show the home area and hide the title, checked by masking
        // just those two display flags.
        first.setActionBarLogo(R.drawable.ic_action_back);
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(ActionBar.DISPLAY_SHOW_HOME, bar.getDisplayOptions() & (ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE));

        // startFragment opens a new ShowFragment rather than replacing in place, carrying the
        // fragment's class name and its arguments.
        first.startFragment(Details.newInstance("a1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Details.class.getName(), started.getStringExtra("className"));
        assertEquals("a1", started.getBundleExtra("fragArgs").getString("pageId"));
        first.startFragmentForResult(UserSettings.newInstance(), 7);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared because the support library encodes the calling
        // fragment in the upper bits of the request code.
        assertEquals(7, forResult.requestCode & 0xffff);
        assertEquals(UserSettings.class.getName(), forResult.intent.getStringExtra("className"));
        // UserSettings.newInstance carries no arguments here, and then no fragArgs extra may be
        // sent.
        assertFalse(forResult.intent.hasExtra("fragArgs"));

        // The fragment's result codes must map to Activity's, and the data intent must reach the
        // activity.
        first.setResult(FragmentBase.RESULT_OK, new Intent().putExtra("done", true));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("done", false));
        first.setResult(FragmentBase.RESULT_CANCELED);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // With the back stack now empty, back finishes the activity.
        first.back();
        assertTrue(activity.isFinishing());
    }
}
