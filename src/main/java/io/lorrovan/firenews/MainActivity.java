/*
 * Starts the app on the Home fragment inside fragment_container and handles the settings menu
 * item. That item launches ShowFragment with the UserSettings class name in the className extra,
 * which is the extra ShowFragment reads to choose its fragment.
 */
package io.lorrovan.firenews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import io.lorrovan.firenews.fragment.Home;
import io.lorrovan.firenews.fragment.UserSettings;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after a recreation the fragment manager restores Home itself, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new Home()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent act = new Intent(this, ShowFragment.class);
            // No fragArgs extra is added, so ShowFragment instantiates UserSettings with null
            // arguments.
            act.putExtra("className", UserSettings.class.getName());
            startActivity(act);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
