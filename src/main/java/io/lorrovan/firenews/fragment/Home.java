/*
 * Builds the top-level tabbed pager of news categories. The tab list comes from Remote Config. The
 * fetch starts in onCreateView, and the pager and tab strip are set up right away. showTabs fills
 * them only after the fetch finishes, using the fetched or default value, and each tab holds a
 * Category fragment created from its id through TabAdapter.
 */
package io.lorrovan.firenews.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.kimkevin.slidingicontablayout.wigets.SlidingIconTabLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.lorrovan.firenews.App;
import io.lorrovan.firenews.R;

import java.util.ArrayList;
import java.util.List;

public class Home extends Fragment {

    private FirebaseRemoteConfig mRemoteConfig;
    private TabAdapter mAdapter;
    private ViewPager mViewPager;
    private SlidingIconTabLayout mSlidingTabLayout;

    /*
    lifecycle
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        /*
        remote config holds the news categories tabs
         */
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode is used together with fetch(0) below: a cache expiry of 0 makes each
        // fetch go to the server instead of reusing a cached value.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        mRemoteConfig.setConfigSettings(configSettings);
        mRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // The listener is scoped to the activity, so Play services drops it when the activity
        // stops.
        mRemoteConfig.fetch(0).addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values take effect only after activation; on failure the defaults or
                    // the previously activated values stay in use.
                    mRemoteConfig.activateFetched();
                }
                // once it finish either with success or failed call to showTabs, if still added
                if (isAdded()) {
                    showTabs();
                }
            }
        });
        /*
        setup the pager and slide view
         */
        mViewPager = rootView.findViewById(R.id.pager);
        mSlidingTabLayout = rootView.findViewById(R.id.tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_layout, R.id.tab_name_txt);
        return rootView;
    }

    private void showTabs() {
        List<String> pageTitle = new ArrayList<>();
        List<String> pageId = new ArrayList<>();
        // A single tab with id "0" is the fallback when the config value is empty.
        pageTitle.add("آخر الأخبار");
        pageId.add("0");
        /*
        check remote config for tabs
         */
        String news_tabs = mRemoteConfig.getString("news_tabs");
        if (news_tabs != null && !news_tabs.isEmpty()) {
            /**
             * parse and split them
             */
            pageTitle.clear();
            pageId.clear();
            // The value is a list of id:title pairs separated by ";": "0:A;3:B" gives ids [0, 3]
            // and titles [A, B]. An entry without exactly one colon, such as "4" or "4:B:x", is
            // skipped, and if every entry is skipped there are no tabs.
            String[] tabs = news_tabs.split(";");
            for (String s : tabs) {
                String[] tab = s.split(":");
                if (tab.length == 2) {
                    pageId.add(tab[0]);
                    pageTitle.add(tab[1]);
                }
            }
        }
        /*
        tabs ready show it
        */
        mAdapter = new TabAdapter((AppCompatActivity) getActivity(), pageTitle, pageId);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(-1);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingIconTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab uses the same accent colour, whatever its position.
                return getResources().getColor(R.color.colorAccent);
            }
        });
    }

    /**
     * Pager adapter with Category fragment
     */
    private class TabAdapter extends FragmentPagerAdapter implements SlidingIconTabLayout.TabIconProvider {

        /**
         * pageTitle and pageId are parallel lists: index i of each describes tab i.
         */
        private List<String> pageTitle;
        private List<String> pageId;

        TabAdapter(@NonNull AppCompatActivity activity, List<String> pageTitles, List<String> pageIds) {
            // the category pages are nested in this fragment, so its child manager keeps them
            super(getChildFragmentManager());
            pageTitle = pageTitles;
            pageId = pageIds;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
            // Guards against a null observer even though the parameter is annotated NonNull.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for a position without an existing fragment,
            // so each Category is created once per position and then reused.
            return Category.newInstance(pageId.get(position));
        }

        @Override
        public int getCount() {
            // The count comes from the titles, which always matches the ids because showTabs adds
            // both together.
            return pageTitle.size();
        }

        /**
         * use tab custom fonts
         * @param position position
         * @return tab string
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are styled through App.getFontStringBold with the host activity, the same
            // call used for screen titles.
            return App.getFontStringBold(this.pageTitle.get(position), getActivity());
        }

        @Override
        public int getPageIconResId(int position) {
            // Returns 0 for every tab.
            return 0;
        }
    }

}
