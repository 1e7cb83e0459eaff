/*
 * Base fragment that the screens extend for shared host actions. It builds a progress HUD and
 * applies the title argument and the app language on every start. It also wraps the host's action
 * bar, fragment transactions and result calls. Screens open in a new ShowFragment activity through
 * startFragment, which passes only the fragment's class name and arguments, while finish and back
 * close or pop within that host.
 */
package io.lorrovan.firenews.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;

import io.lorrovan.firenews.App;
import io.lorrovan.firenews.MainActivity;
import io.lorrovan.firenews.R;
import io.lorrovan.firenews.ShowFragment;
import io.lorrovan.firenews.utils.Global;

import java.util.Locale;

public class FragmentBase extends Fragment {

    /**
     * Copies of the Activity result codes, so subclasses can call setResult without referring to
     * Activity.
     */
    public static int RESULT_OK = Activity.RESULT_OK;
    public static int RESULT_CANCELED = Activity.RESULT_CANCELED;
    private String mytitle = null;
    //progress hud
    protected KProgressHUD ProgressHUD;

    /*
     lifecycle
     */
     @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built against the host activity in onCreate, so it exists before any view is created;
        // setCancellable(false) stops the user from dismissing it.
        ProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    /**
     * when the fragment start the first time setup the title
     * and some fragment options
     */
    @Override
    public void onStart() {
        super.onStart();
        // The title is applied only when the arguments contain a "title" key.
        if ((getArguments() != null) && getArguments().containsKey("title")) {
            mytitle = getArguments().getString("title");
            getActivity().setTitle(App.getFontStringBold(mytitle, getActivity()));
        }
        // Runs on every start, so a language change in Global takes effect the next time a
        // fragment starts. It sets both the JVM default locale and the resources' configuration.
        Locale locale = new Locale(Global.getLang());
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.setLocale(locale);
        getContext().getResources().updateConfiguration(conf, getContext().getResources().getDisplayMetrics());

    }

    /**
     * @return currently application actionBar object
     */
    public ActionBar getSupportActionBar() {
        // The cast requires an AppCompatActivity host.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * show Fragment using v4 support
     * @param fragment Fragment fragment
     * @param addToBackStack String back stack entry name
     */
    public void showFragment(Fragment fragment, String addToBackStack) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment_container holds, and the back stack entry lets the
        // back button restore it.
        ft.replace(R.id.fragment_container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(addToBackStack);
        ft.commit();
    }

    /**
     * @param fragment Fragment
     */
    public void showFragment(Fragment fragment) {
        // A null back stack name adds an unnamed entry.
        showFragment(fragment,null);
    }

    public void initHome() {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
        }
    }

    public void initHome(Fragment frag) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
        }
    }

    public void setActionBarLogo(int resId) {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(resId);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void finish() {
        // Does nothing unless the host is a ShowFragment, so a fragment shown in the main activity
        // is not closed by it.
        if (getActivity() instanceof ShowFragment) {
            getActivity().finish();
        }
    }

    public void back() {
        // With an empty back stack the host is finished, which happens only when it is a
        // ShowFragment; otherwise the top transaction is undone.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /*
    ShowFragment activity helper functions
     */
    public void startFragment(@NonNull Fragment fragment) {
        // Only the class name and the arguments travel in the intent, not the fragment object, so
        // state held outside its arguments is not carried over.
        Intent act = new Intent(getContext(), ShowFragment.class);
        act.putExtra("className", fragment.getClass().getName());
        if (fragment.getArguments() != null) {
            act.putExtra("fragArgs", fragment.getArguments());
        }
        startActivity(act);
    }

    /**
     * Same as startFragment, but the outcome comes back to onActivityResult with requestCode.
     */
    public void startFragmentForResult(@NonNull Fragment fragment, int requestCode) {
        Intent act = new Intent(getContext(), ShowFragment.class);
        act.putExtra("className", fragment.getClass().getName());
        if (fragment.getArguments() != null) {
            act.putExtra("fragArgs", fragment.getArguments());
        }
        startActivityForResult(act, requestCode);
    }

    public void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }

    public void setResult(int resultCode) {
        getActivity().setResult(resultCode);
    }

}
