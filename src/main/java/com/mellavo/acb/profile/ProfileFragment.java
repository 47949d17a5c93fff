/*
 * Builds a profile screen whose tabs come from a feature-settings node read from Firebase. onStart
 * hands featuresValueListener to Feature.queryProfSettings, and onStop removes it from the
 * returned reference. Each data change turns the snapshot into JSON and passes it to applyUI,
 * which caches the JSON in preferences when it succeeds. applyUI turns the myInfo, mySched,
 * materials and analytics entries into Feature objects and counts those whose status is true. More
 * than one enabled feature gives a TabLayout over a ViewPager fed by ViewPagerAdapter; otherwise a
 * single QrProfileFragment2 goes into a plain container.
 */
package com.mellavo.acb.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.R;
import com.mellavo.acb.analytics.AnalyticsFragment;
import com.mellavo.acb.data.model.Feature;
import com.mellavo.acb.info.SettingsActivity;
import com.mellavo.acb.material.MaterialFragment;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.NavigationUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends FirebaseFragment {

    /**
     * Reference returned by queryProfSettings in onStart. onStop needs it to detach
     * featuresValueListener, and it stays null until the first onStart.
     */
    private DatabaseReference featuresDatabaseReference;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the lone QrProfileFragment2 when at most one feature is enabled. applyUI makes it
     * visible exactly when it hides tabLayout and viewPager, and hides it when they are shown.
     */
    private ViewGroup containerFrame;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the settings item never appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_toolbar_tab_fragment, container, false);
        setupCustomActionBar(rootView,
                getActivity().getResources().getColor(R.color.primaryColor),
                false, getString(R.string.navigation_myprofile));

        //tablayout
        this.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        this.containerFrame = (ViewGroup) rootView.findViewById(R.id.main_container);
        this.tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Only the tab strip's background is prepared here; the tabs themselves are added later by
        // applyUI once feature data arrives.
        AppUtils.applyDrawableBackground(getActivity(), this.tabLayout.getBackground());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The returned reference is the one onStop detaches from. Because this repeats on every
        // onStart, applyUI can run again and rebuild the tabs after each restart of the fragment.
        this.featuresDatabaseReference = Feature.queryProfSettings(contentDatabaseReference, featuresValueListener);
    }

    @Override
    public void onStop() {
        // Covers a stop where no reference was obtained.
        if (this.featuresDatabaseReference != null) {
            this.featuresDatabaseReference.removeEventListener(featuresValueListener);
        }
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setting, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the settings item is handled here; anything else is logged and passed on to the
        // superclass.
        if (itemId == R.id.action_setting) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        DebugLog.w(this, "Action unknown");
        return super.onOptionsItemSelected(item);
    }

    //------------------------------------------------------------------

    private boolean applyUI(final JSONObjectWrapper jsonObjectWrapper) {
        DebugLog.w(this, "applyUI"
                + " jsonObjectWrapper:" + (jsonObjectWrapper != null ? jsonObjectWrapper.toString() : "NULL")
                + "***");

        // isSuccess starts true and turns false only for a null wrapper. It selects between the
        // two layout branches below and is also the return value that decides whether the JSON
        // gets cached.
        boolean isSuccess = true;

        if (jsonObjectWrapper == null) {
            isSuccess = false;
        }

        // Insertion order (myInfo, mySched, materials, analytics) becomes the tab order, since
        // enabled features are added to the adapter in list order.
        List<Feature> features = new ArrayList<>();

        if (isSuccess) {
            if (jsonObjectWrapper.has("myInfo")) {
                JSONObjectWrapper jsonObject = jsonObjectWrapper.get("myInfo", new JSONObjectWrapper());
                Feature feature = Feature.parseFeature(getActivity(), jsonObject);
                // myInfo is forced on whatever the server sends, so whenever the myInfo key is
                // present it counts as an enabled feature.
                feature.status = true; // override to true
                features.add(feature);
            }
        }
        if (isSuccess) {
            if (jsonObjectWrapper.has("mySched")) {
                JSONObjectWrapper jsonObject = jsonObjectWrapper.get("mySched", new JSONObjectWrapper());
                Feature feature = Feature.parseFeature(getActivity(), jsonObject);
                features.add(feature);
            }
        }
        if (isSuccess) {
            if (jsonObjectWrapper.has("materials")) {
                JSONObjectWrapper jsonObject = jsonObjectWrapper.get("materials", new JSONObjectWrapper());
                Feature feature = Feature.parseFeature(getActivity(), jsonObject);
                features.add(feature);
            }
        }
        {
            // Unlike the three keys above, analytics is not checked with has(). When the key is
            // missing it is parsed from the empty default wrapper and still added to the list.
            JSONObjectWrapper jsonObject = jsonObjectWrapper.get("analytics", new JSONObjectWrapper());
            Feature feature = Feature.parseFeature(getActivity(), jsonObject);
            features.add(feature);
        }

        if (isSuccess && features.size()>0) {
            if (this.viewPager != null) {
                // Only features with status true are counted. For example, myInfo forced on,
                // materials on and the others off gives maxTabs 2, so two tabs are built.
                int maxTabs = 0;
                for (Feature feature : features) {
                    if (feature.status) {
                        maxTabs++;
                    }
                }
                // With zero or one enabled feature there is no tab bar. The screen shows the
                // own-profile fragment alone, even when the single enabled feature is not myInfo.
                if (maxTabs > 1) {
                    this.tabLayout.setVisibility(View.VISIBLE);
                    this.viewPager.setVisibility(View.VISIBLE);
                    this.containerFrame.setVisibility(View.GONE);

                    // maxTabs becomes the page count. It must equal the number of addData calls
                    // below, which holds because the loop uses the same status filter.
                    ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), maxTabs);
                    for (Feature feature : features) {
                        if (feature.status) {
                            Fragment fragment = null;
                            int titleResId = 0;
                            switch (feature.id) {
                                case "myInfo":
                                    titleResId = R.string.navigation_myinfo;
                                    fragment = new QrProfileFragment2();
                                    break;
                                case "mySched":
                                    titleResId = R.string.navigation_myschedule;
                                    fragment = new MySchedFragment();
                                    break;
                                case "materials":
                                    titleResId = R.string.navigation_material;
                                    fragment = new MaterialFragment();
                                    break;
                                case "analytics":
                                    titleResId = R.string.navigation_analytics;
                                    fragment = new AnalyticsFragment();
                                    break;
                            }
                            // A non-blank feature title takes precedence; titleResId is used only
                            // as the fallback inside addData.
                            viewPagerAdapter.addData(fragment, titleResId, feature.title);
                        }
                    }
                    this.viewPager.setAdapter(viewPagerAdapter);
                    this.tabLayout.setupWithViewPager(viewPager);
                } else {
                    this.tabLayout.setVisibility(View.GONE);
                    this.viewPager.setVisibility(View.GONE);
                    this.containerFrame.setVisibility(View.VISIBLE);
                    FirebaseFragment fragment = new QrProfileFragment2();
                    // commitAllowingStateLoss lets the swap go through even if the listener fires
                    // after the host's state was saved. The tag "my Info" names the fragment in
                    // the child manager.
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container, fragment, "my Info")
                            .commitAllowingStateLoss();
                }
            }
        } else {
            // Reached when isSuccess is false or no feature was collected. The tabs then come from
            // the fixed profile navigation list in NavigationUtils instead of server data.
            this.tabLayout.setVisibility(View.VISIBLE);
            this.viewPager.setVisibility(View.VISIBLE);
            this.containerFrame.setVisibility(View.GONE);

            NavigationUtils.PROFILE_NAV[] navigationArray =
                    NavigationUtils.getProfileNavigation(getActivity());

            if (this.viewPager != null) {
                // Page count is the navigation array length, matching the one addData call per
                // entry in the loop below.
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), navigationArray.length);
                for (NavigationUtils.PROFILE_NAV navigItem : navigationArray) {
                    viewPagerAdapter.addData(navigItem.getFragment(), navigItem.getLabel(), navigItem.getTitleString());
                }
                this.viewPager.setAdapter(viewPagerAdapter);
            }
            this.tabLayout.setupWithViewPager(this.viewPager);
        }

        return isSuccess;
    }

    //------------------------------------------------------------------

    private ValueEventListener featuresValueListener = new ValueEventListener() {
        // Receives the profile-settings node. A missing node changes nothing, so the tabs keep
        // whatever layout they had before.
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ProfileFragment.this, "onDataChange features"
                    + " dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL")
                    + "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL")
                    + "***");

            try {
                if (dataSnapshot.exists()) {
                    JSONObject jsonObject = EESYJsonParser.toJsonObject(dataSnapshot);
                    JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(jsonObject);

                    // The JSON string is stored only when applyUI reports success, that is, for a
                    // non-null wrapper that was turned into a layout.
                    if (applyUI(jsonObjectWrapper)) {
                        PreferencesWrapper.setContentProfFeatures(getActivity(), jsonObjectWrapper.toString());
                    }
                }
            } catch (JSONException e) {
                // A conversion failure is only printed; both the UI and the stored preference stay
                // as they were.
                PrintException.print(ProfileFragment.this, e);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Cancellation is only logged; no layout is built for it.
            DebugLog.w(ProfileFragment.this, "onCancelled"
                    + " databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL")
                    + "***");
        }
    };

    //------------------------------------------------------------------

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Fixed page count from the constructor. getCount reports it no matter how many pages were
         * added, so callers must add exactly this many.
         */
        private final int maxTabCount;
        /**
         * fragments and labels are parallel lists indexed by page position, filled together by
         * addData.
         */
        private List<Fragment> fragments;
        private List<String> labels;

        public ViewPagerAdapter(FragmentManager fm, int maxTabCount) {
            super(fm);
            this.fragments = new ArrayList();
            this.labels = new ArrayList();

            this.maxTabCount = maxTabCount;
        }

        /**
         * Appends one page and its label. The label is tabLabel when FormatUtility.isValidTrim
         * accepts it, otherwise the string resource tabLabelResId.
         */
        public void addData(Fragment fragment, int tabLabelResId, String tabLabel) {
            this.fragments.add(fragment);
            if (FormatUtility.isValidTrim(tabLabel)) {
                this.labels.add(tabLabel);
            } else {
                // the tab fragment is not attached yet, so resolve the label through the host fragment
                this.labels.add(getString(tabLabelResId));
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in applyUI rather than a new one, so each position
            // keeps the fragment type chosen there.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.maxTabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.labels.get(position);
        }
    }
}
