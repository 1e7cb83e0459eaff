/*
 * Hosts any screen named by a fragment class in the launching intent, reusing activity_main's
 * fragment_container, so screens open in their own activity without needing activities of their
 * own.
 */
package io.lorrovan.firenews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * hosts the fragment named by the "className" extra, with the "fragArgs" extra as its arguments
 */
public class ShowFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Skipped on recreation because the fragment manager restores the fragment; a className
        // that names no Fragment class makes instantiate throw.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("className"),
                    getIntent().getBundleExtra("fragArgs"));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
