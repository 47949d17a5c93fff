/*
 * Shows the user's profile area either as swipeable tabs or as one embedded page, chosen from a
 * feature configuration read from the Firebase content database. Each start subscribes a value
 * listener through Feature.queryProfSettings, and each stop removes it. Each existing snapshot is
 * turned into JSON and passed to applyUI, and the JSON is cached in preferences when applyUI
 * reports success. applyUI parses the known feature entries and counts the active ones. It then
 * either fills a ViewPagerAdapter with one page per active feature or swaps a single profile page
 * into the container frame, while the options menu leads to the settings screen.
 */
package com.mellavo.eesy.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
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
import com.mellavo.eesy.R;
import com.mellavo.eesy.analytics.AnalyticsFragment;
import com.mellavo.eesy.data.model.Feature;
import com.mellavo.eesy.info.SettingsActivity;
import com.mellavo.eesy.material.MaterialFragment;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.NavigationUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends FirebaseFragment {

    /**
     * The tab layout and pager form one display mode and containerFrame the other; applyUI sets
     * their visibility so that only one mode shows at a time.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewGroup containerFrame;

    /**
     * Holds the reference returned by queryProfSettings so onStop can detach the same listener; it
     * stays null until the first onStart.
     */
    private DatabaseReference featuresDatabaseReference;
    /**
     * Kept in a field so the identical instance can be removed in onStop; it is called with the
     * current value and again after each change while attached.
     */
    private ValueEventListener featuresValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ProfileFragment.this, "onDataChange features " +
                    "dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") +
                    "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() :
                    "NULL") +
                    "***");

            // Only a JSONException from the conversion is caught; a snapshot that does not exist
            // leaves the current UI and the cached preference untouched.
            try {
                if (dataSnapshot.exists()) {
                    JSONObject jsonObject = EESYJsonParser.toJsonObject(dataSnapshot);
                    JSONObjectWrapper jsonWrapperObj = new JSONObjectWrapper(jsonObject);
                    // applyUI returns true only for a non-null wrapper, so the cached copy is
                    // written only after the UI has been rebuilt from that same data.
                    if (applyUI(jsonWrapperObj)) {
                        PreferencesWrapper.setContentProfFeatures(getActivity(), jsonWrapperObj
                                .toString
                                        ());
                    }
                }
            } catch (JSONException e) {
                PrintException.print(ProfileFragment.this, e);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(ProfileFragment.this, "onCancelled databaseError:" + (databaseError !=
                    null ? databaseError.getDetails() : "NULL") + "***");
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework does not call onCreateOptionsMenu for this fragment, and
        // the settings action would not appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View viewHierarchy = inflater.inflate(R.layout.container_toolbar_tab_fragment, container,
                false);

        setupCustomActionBar(viewHierarchy, getActivity().getResources().getColor(R.color
                .primaryColor), false, getString(R.string.navigation_myprofile));

        // These three views are looked up once here and reused by every applyUI call, so applyUI
        // depends on onCreateView having run first.
        viewPager = (ViewPager) viewHierarchy.findViewById(R.id.viewpager);
        containerFrame = (ViewGroup) viewHierarchy.findViewById(R.id.main_container);
        tabLayout = (TabLayout) viewHierarchy.findViewById(R.id.tabs);
        AppUtils.applyDrawableBackground(getActivity(), tabLayout.getBackground());

        return viewHierarchy;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes again on every start; together with the removal in onStop, this keeps at most
        // one listener attached.
        featuresDatabaseReference = Feature.queryProfSettings(contentDatabaseReference,
                featuresValueListener);
    }

    @Override
    public void onStop() {
        // The reference can still be null if stop is reached before any start has assigned it.
        if (featuresDatabaseReference != null) {
            featuresDatabaseReference.removeEventListener(featuresValueListener);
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
        // Only the settings item is handled here; any other item is logged and passed to the
        // superclass, whose result is returned.
        if (item.getItemId() == R.id.action_setting) {
            Intent callback = new Intent(getActivity(), SettingsActivity.class);
            startActivity(callback);
            return true;
        }
        DebugLog.w(this, "Action unknown");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Backs the tab pager, storing each page and its tab label in two parallel lists at matching
     * indices.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;
        private List<String> labels;
        /**
         * getCount reports this fixed number instead of the list size, so the caller must add
         * exactly maxTabCount entries before attaching the adapter; otherwise getItem and
         * getPageTitle would index past the lists.
         */
        private final int maxTabCount;

        public ViewPagerAdapter(FragmentManager manager, int maxTabCount) {
            super(manager);
            fragments = new ArrayList();
            labels = new ArrayList();
            this.maxTabCount = maxTabCount;
        }

        public void addData(Fragment fragment, @StringRes int labelId, String title) {
            fragments.add(fragment);
            // A title with non-blank text wins; a null or blank title falls back to the string
            // resource, e.g. a blank title with navigation_material shows that resource's text.
            if (FormatUtility.isValidTrim(title)) {
                labels.add(title);
            } else {
                // the page fragment is not attached yet, so resolve the label through the host
                labels.add(ProfileFragment.this.getResources().getString(labelId));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return maxTabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labels.get(position);
        }
    }

    /**
     * apply UI specification from datasnapshot
     */
    private boolean applyUI(JSONObjectWrapper jsonWrapperObj) {
        DebugLog.w(this, "applyUI jsonObjectWrapper:" + (jsonWrapperObj != null ?
                jsonWrapperObj.toString() : "NULL") + "***");

        // success turns false only for a null wrapper, and it is also the return value the
        // listener uses to decide whether to cache the JSON.
        boolean success = true;
        if (jsonWrapperObj == null) {
            success = false;
        }

        // Features are gathered in a fixed order (myInfo, mySched, materials, analytics), and that
        // order becomes the tab order.
        ArrayList<Feature> featureList = new ArrayList<>();

        // my info
        if (success && jsonWrapperObj.has("myInfo")) {
            Feature myInfoFeature = Feature.parseFeature(getActivity(), jsonWrapperObj.get("myInfo",
                    new JSONObjectWrapper
                    ()));
            // My info is forced active whenever its entry exists, whatever status was parsed from
            // it.
            myInfoFeature.status = true;
            featureList.add(myInfoFeature);
        }

        // schedule
        if (success && jsonWrapperObj.has("mySched")) {
            Feature mySchedFeature = Feature.parseFeature(getActivity(), jsonWrapperObj.get
                    ("mySched", new JSONObjectWrapper
                            ()));
            featureList.add(mySchedFeature);
        }

        // material
        if (success && jsonWrapperObj.has("materials")) {
            Feature materialsFeature = Feature.parseFeature(getActivity(), jsonWrapperObj.get
                    ("materials", new JSONObjectWrapper()));
            featureList.add(materialsFeature);
        }

        // analytics
        Feature analyticsFeature = Feature.parseFeature(getActivity(), jsonWrapperObj.get
                ("analytics", new JSONObjectWrapper()));
        // Analytics is parsed and added without a has check, passing an empty wrapper as the
        // default value for a missing key.
        featureList.add(analyticsFeature);

        // In this layout the tabs come from the static list returned by
        // NavigationUtils.getProfileNavigation instead of the parsed features, with one page per
        // entry.
        if (!success || featureList.size() <= 0) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            containerFrame.setVisibility(View.GONE);

            NavigationUtils.PROFILE_NAV[] profileNavArray = NavigationUtils
                    .getProfileNavigation(getActivity());
            if (viewPager != null) {
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager
                        (), profileNavArray.length);
                for (NavigationUtils.PROFILE_NAV profileNav : profileNavArray) {
                    viewPagerAdapter.addData(profileNav.getFragment(), profileNav.getLabel(),
                            profileNav.getTitleString());
                }
                viewPager.setAdapter(viewPagerAdapter);
            }
            tabLayout.setupWithViewPager(viewPager);
        } else {

            if (viewPager != null) {

                // get size active features
                int activeFeaturesSize = 0;
                // Counting first lets the adapter be sized before any page is added; e.g. myInfo
                // active, mySched inactive, materials active and analytics inactive give 2, so two
                // tabs are built.
                for (Feature feature : featureList) {
                    if (feature.status) {
                        activeFeaturesSize++;
                    }
                }

                // Two or more active features get tabs; one or zero active features fall through
                // to the single-page layout.
                if (activeFeaturesSize > 1) {
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    containerFrame.setVisibility(View.GONE);

                    ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter
                            (getChildFragmentManager(), activeFeaturesSize);
                    for (Feature feature : featureList) {

                        if (feature.status) {

                            Fragment fragment = null;
                            int navTitle = 0;

                            // apply setting to fragment
                            switch (feature.id) {
                                // The feature id chooses the page class and the label resource;
                                // addData uses the resource only when feature.title has no
                                // non-blank text.
                                case "myInfo":
                                    // my info
                                    fragment = new QrProfileFragment2();
                                    navTitle = R.string.navigation_myinfo;
                                    break;
                                case "mySched":
                                    // my schedule
                                    fragment = new MySchedFragment();
                                    navTitle = R.string.navigation_myschedule;
                                    break;

                                case "materials":
                                    // material
                                    fragment = new MaterialFragment();
                                    navTitle = R.string.navigation_material;
                                    break;

                                case "analytics":
                                    // analytics
                                    fragment = new AnalyticsFragment();
                                    navTitle = R.string.navigation_analytics;
                                    break;
                            }

                            // Called once per active feature, so the number of entries added
                            // equals activeFeaturesSize.
                            viewPagerAdapter.addData(fragment, navTitle, feature.title);
                        }
                    }
                    viewPager.setAdapter(viewPagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                } else {

                    // Single-page mode hides the pager and tabs and always places
                    // QrProfileFragment2 in the container, whichever feature was the one active;
                    // e.g. only myInfo present gives a count of 1 and lands here.
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    containerFrame.setVisibility(View.VISIBLE);

                    FirebaseFragment fragment = new QrProfileFragment2();
                    // commitAllowingStateLoss lets the swap go ahead even if the host has already
                    // saved its state, which can happen because this runs from a database
                    // callback; replace drops any page placed by an earlier snapshot.
                    getChildFragmentManager().beginTransaction().replace(R.id
                                    .main_container, fragment, "my Info")
                            .commitAllowingStateLoss();
                }
            }
        }

        return success;
    }
}
