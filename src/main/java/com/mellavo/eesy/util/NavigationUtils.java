/*
 * Builds the lists of navigation entries for the information and profile sections by filtering a
 * fixed default order with flags read from preferences. getInfoNavigation reads an enable flag, a
 * billing number and a label for each information entry through PreferencesWrapper. It writes the
 * label and billing onto the enum constant, keeps the enabled entries and sorts them by billing.
 * getProfileNavigation reads one boolean per profile entry from the default SharedPreferences, and
 * a missing flag counts as enabled. Enum constants are singletons, so the titles and billing
 * values set here are global state that every caller sees until the next call overwrites them.
 */
package com.mellavo.eesy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.mellavo.eesy.R;
import com.mellavo.eesy.awardee.AwardeeActivity;
import com.mellavo.eesy.company.CompaniesActivity;
import com.mellavo.eesy.engagement.EngagementActivity;
import com.mellavo.eesy.expert.ExpertActivity;
import com.mellavo.eesy.info.AboutEventActivity;
import com.mellavo.eesy.info.AboutGanAppActivity;
import com.mellavo.eesy.info.AboutMellavoActivity;
import com.mellavo.eesy.material.MaterialFragment;
import com.mellavo.eesy.profile.MySchedFragment;
import com.mellavo.eesy.profile.QrProfileFragment2;
import com.mellavo.eesy.questions.QuestionsAgendaActivity;
import com.mellavo.eesy.survey.SurveyActivity;
import com.mellavo.eesy.ui.WebActivity;
import com.mellavo.eesylib.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NavigationUtils {
    /**
     * Preference keys. Of the profile keys, only the QR, schedule and materials keys are read in
     * this class. Each information entry has a billing key, a status key and a title key, all
     * looked up in getInfoNavigation.
     */
    public static final String TAG_SNS_LOGIN = "enable_login_via_sns";
    public static final String TAG_PROFILE_MYSCHED = "enable_profile_mysched";
    public static final String TAG_PROFILE_LOGOUT = "enable_profile_logout";
    public static final String TAG_PROFILE_QR = "enable_profile_qr";
    public static final String TAG_PROFILE_MATERIALS = "enable_profile_materials";

    //      Information
    public static final String TAG_BILLING_QUESTIONS = "info_billing_questions";
    public static final String TAG_STATUS_QUESTIONS = "enable_info_questions";
    public static final String TAG_TITLE_QUESTIONS = "info_questions_title";
    public static final String TAG_BILLING_EXPERTS = "info_billing_experts";
    public static final String TAG_STATUS_EXPERTS = "enable_info_experts";
    public static final String TAG_TITLE_EXPERTS = "info_experts_title";
    public static final String TAG_BILLING_PARTNERS = "info_billing_partners";
    public static final String TAG_STATUS_PARTNERS = "enable_info_partners";
    public static final String TAG_TITLE_PARTNERS = "info_partners_title";
    public static final String TAG_BILLING_EXHIBITORS = "info_billing_exhibitors";
    public static final String TAG_STATUS_EXHIBITORS = "enable_info_exhibitors";
    public static final String TAG_TITLE_EXHIBITORS = "info_exhibitors_title";
    public static final String TAG_BILLING_AWARDEES = "info_billing_awardees";
    public static final String TAG_STATUS_AWARDEES = "enable_info_awardees";
    public static final String TAG_TITLE_AWARDEES = "info_awardess_title";
    public static final String TAG_BILLING_ABOUT_EVENT = "info_billing_about_event";
    public static final String TAG_STATUS_ABOUT_EVENT = "enable_info_about_event";
    public static final String TAG_TITLE_ABOUT_EVENT = "info_about_event_title";
    public static final String TAG_BILLING_ABOUT_GANAPP = "info_billing_about_ganapp";
    public static final String TAG_STATUS_ABOUT_GANAPP = "enable_info_about_ganapp";
    public static final String TAG_TITLE_ABOUT_GANAPP = "info_about_ganapp_title";
    public static final String TAG_BILLING_ABOUT_MELLAVO = "info_billing_about_mellavo";
    public static final String TAG_STATUS_ABOUT_MELLAVO = "enable_info_about_mellavo";
    public static final String TAG_TITLE_ABOUT_MELLAVO = "info_about_mellavo_title";
    public static final String TAG_BILLING_EVENT_FEEDBACK = "info_billing_event_feedback";
    public static final String TAG_STATUS_EVENT_FEEDBACK = "enable_info_event_feedback";
    public static final String TAG_TITLE_FEEDBACK = "info_event_feedback_title";
    public static final String TAG_BILLING_POLICY = "info_billing_privacy_policy";
    public static final String TAG_STATUS_POLICY = "enable_info_privacy_policy";
    public static final String TAG_TITLE_PRIVACY = "info_privacy_title";
    public static final String TAG_BILLING_TOS = "info_billing_terms_of_use";
    public static final String TAG_STATUS_TOS = "enable_info_terms_of_use";
    public static final String TAG_TITLE_TERMS = "info_terms_title";
    public static final String TAG_BILLING_SURVEY = "info_billing_survey";
    public static final String TAG_STATUS_SURVEY = "enable_info_survey";
    public static final String TAG_TITLE_SURVEY = "info_survey_title";
    public static final String TAG_BILLING_ENGAGEMENT = "info_billing_engagement";
    public static final String TAG_STATUS_ENGAGEMENT = "enable_info_engagement";
    public static final String TAG_TITLE_ENGAGEMENT = "info_engagement_title";

    //      Profile
    private static final PROFILE_NAV[] DEFAULT_PROFILE_NAVIGATION = {
            PROFILE_NAV.QR_PROFILE, PROFILE_NAV.MY_SCHEDULE, PROFILE_NAV.MATERIALS};

    //      Information
    private static final INFO_NAV[] DEFAULT_INFO_NAVIGATION = {
            INFO_NAV.QUESTIONS,
            INFO_NAV.EXPERT, INFO_NAV.PARTNERS,
            INFO_NAV.EXHBITORS, INFO_NAV.AWARDEES,
            INFO_NAV.ABOUT_EVENT, INFO_NAV.ABOUT_GANAPP, INFO_NAV.ABOUT_MELLAVO,
            INFO_NAV.FEEDBACK, INFO_NAV.POLICY, INFO_NAV.TERMS,
            INFO_NAV.SURVEY, INFO_NAV.ENGAGEMENT};

    /**
     * Returns a new list of the enabled information entries in ascending billing order. Entries
     * start in DEFAULT_INFO_NAVIGATION order, and Collections.sort is stable, so entries with
     * equal billing keep that order. For example, QUESTIONS with billing 5, EXPERT with 2 and
     * PARTNERS with 2 come out as EXPERT, PARTNERS, QUESTIONS. The context is used both for
     * preference reads and for string resources.
     */
    public static List<INFO_NAV> getInfoNavigation(Context context) {
        List<INFO_NAV> enabledItems = new ArrayList<>();
        for (INFO_NAV navigation : DEFAULT_INFO_NAVIGATION) {
            // These are the defaults for each entry. An entry not matched by the switch stays
            // enabled and keeps billing -1, the value that means no billing was read.
            boolean enable = true;
            long billing = -1;
            switch (navigation) {
                case QUESTIONS:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_QUESTIONS);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_QUESTIONS);
                    // The title key goes in together with the localized resource string. The
                    // resulting label is stored on the enum constant itself, so every holder of
                    // QUESTIONS sees it.
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context,
                                    TAG_TITLE_QUESTIONS,
                                    context.getString(R.string.navigation_questions)));
                    break;
                case EXPERT:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_EXPERTS);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_EXPERTS);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_EXPERTS,
                                    context.getString(R.string.navigation_speaker)));
                    break;
                case PARTNERS:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_PARTNERS);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_PARTNERS);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_PARTNERS,
                                    context.getString(R.string.navigation_partner)));
                    break;
                case EXHBITORS:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_EXHIBITORS);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_EXHIBITORS);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_EXHIBITORS,
                                    context.getString(R.string.navigation_exhibitor)));
                    break;
                case AWARDEES:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_AWARDEES);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_AWARDEES);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_AWARDEES,
                                    context.getString(R.string.navigation_awardee)));
                    break;
                case ABOUT_EVENT:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ABOUT_EVENT);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ABOUT_EVENT);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_ABOUT_EVENT,
                                    context.getString(R.string.navigation_about_event)));
                    break;
                case ABOUT_GANAPP:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ABOUT_GANAPP);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ABOUT_GANAPP);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_ABOUT_GANAPP,
                                    context.getString(R.string.navigation_about_ganapp)));
                    break;
                case ABOUT_MELLAVO:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ABOUT_MELLAVO);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ABOUT_MELLAVO);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_ABOUT_MELLAVO,
                                    context.getString(R.string.navigation_about_mellavo)));
                    break;
                case FEEDBACK:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_EVENT_FEEDBACK);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_EVENT_FEEDBACK);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_FEEDBACK,
                                    context.getString(R.string.navigation_event_feedback)));
                    break;
                case POLICY:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_POLICY);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_POLICY);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_PRIVACY,
                                    context.getString(R.string.privacy)));
                    break;
                case TERMS:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_TOS);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_TOS);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_TERMS,
                                    context.getString(R.string.terms)));
                    break;
                case SURVEY:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_SURVEY);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_SURVEY);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_SURVEY,
                                    context.getString(R.string.survey)));
                    break;
                case ENGAGEMENT:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ENGAGEMENT);
                    enable = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ENGAGEMENT);
                    navigation.setTitleSrc(PreferencesWrapper.
                            getInfoLabel(context, TAG_TITLE_ENGAGEMENT,
                                    context.getString(R.string.navigation_engagement)));
                    break;
                // Reached only for a constant that is listed in DEFAULT_INFO_NAVIGATION but has no
                // case here. It is logged and still added, keeping whatever billing it already
                // holds.
                default:
                    DebugLog.w(NavigationUtils.class.getSimpleName(), "action not supported");
                    break;
            }
            // Disabled entries are dropped without touching their stored billing.
            if (enable) {
                // A billing of -1 or 0 leaves the constant's billing field unchanged. That field
                // is 0 if it was never set, otherwise the value from an earlier call, and the
                // entry is sorted by that stored value.
                if (billing != -1 && billing != 0)
                    navigation.setBilling(billing);
                enabledItems.add(navigation);
            }
        }
        // Orders entries by billing truncated to int, lowest first. For example, 1 sorts before 3,
        // and entries still at 0 go ahead of any positive billing.
        Collections.sort(enabledItems, new Comparator<INFO_NAV>() {
            @Override
            public int compare(INFO_NAV lhs, INFO_NAV rhs) {
                return ((int) lhs.billing) - ((int) rhs.billing);
            }
        });
        return enabledItems;
    }

    /**
     * Returns the enabled profile entries as a new array in DEFAULT_PROFILE_NAVIGATION order. With
     * no stored flags all three entries come back, because each getBoolean defaults to true. The
     * array is empty only when all three flags are stored as false.
     */
    public static PROFILE_NAV[] getProfileNavigation(Context context) {
        SharedPreferences myPref = PreferencesWrapper.getDefaultSharedPreferences(context);
        List<PROFILE_NAV> enabledItems = new ArrayList<>();
        for (PROFILE_NAV navigation : DEFAULT_PROFILE_NAVIGATION) {
            boolean enable = true;
            switch (navigation) {
                case QR_PROFILE:
                    enable = myPref.getBoolean(TAG_PROFILE_QR, true);
                    break;
                case MY_SCHEDULE:
                    enable = myPref.getBoolean(TAG_PROFILE_MYSCHED, true);
                    break;
                case MATERIALS:
                    enable = myPref.getBoolean(TAG_PROFILE_MATERIALS, true);
                    break;

                // Reached only for a constant added to DEFAULT_PROFILE_NAVIGATION without a case.
                // It is logged and, since enable stays true, it is still included.
                default:
                    DebugLog.w(NavigationUtils.class.getSimpleName(), "action not supported");
                    break;
            }
            if (enable)
                enabledItems.add(navigation);
        }
        // Passing an array already sized to the list makes toArray fill and return that same
        // array.
        return enabledItems.toArray(new PROFILE_NAV[enabledItems.size()]);
    }

    /**
     * Information entries, each paired with the screen class to open. FEEDBACK, POLICY and TERMS
     * share WebActivity, and PARTNERS and EXHBITORS share CompaniesActivity, so callers must tell
     * them apart by constant, not by class. The declaration order here is not the display order;
     * getInfoNavigation decides that.
     */
    public enum INFO_NAV {
        EXPERT(ExpertActivity.class),
        PARTNERS(CompaniesActivity.class),
        EXHBITORS(CompaniesActivity.class),
        AWARDEES(AwardeeActivity.class),
        ABOUT_EVENT(AboutEventActivity.class),
        ABOUT_GANAPP(AboutGanAppActivity.class),
        ABOUT_MELLAVO(AboutMellavoActivity.class),
        FEEDBACK(WebActivity.class),
        POLICY(WebActivity.class),
        TERMS(WebActivity.class),
        SURVEY(SurveyActivity.class),
        QUESTIONS(QuestionsAgendaActivity.class),
        ENGAGEMENT(EngagementActivity.class);

        /**
         * Sort key written by getInfoNavigation. It stays 0 until a billing other than -1 or 0 has
         * been read, and it then keeps its last value for the life of the process.
         */
        private long billing;
        /**
         * Label text written on every getInfoNavigation call for an enabled or disabled entry that
         * has a case; it is null before the first call.
         */
        private String title;
        private Class classToLaunch;

        private INFO_NAV(Class classToLaunch) {
            this.classToLaunch = classToLaunch;
        }

        public long getBilling() {
            return billing;
        }

        public void setBilling(long billing) {
            this.billing = billing;
        }

        /**
         * Returns the label text last stored by getInfoNavigation, not a resource id.
         */
        public String getTitleSrc() {
            return title;
        }

        public void setTitleSrc(String title) {
            this.title = title;
        }

        public Class getClassToLaunch() {
            return classToLaunch;
        }
    }

    /**
     * Profile entries, each holding a string resource id for its label, an empty title string and
     * one fragment instance. Each fragment is created once, when the enum class initializes, so
     * every call to getFragment returns the same shared object.
     */
    public enum PROFILE_NAV {
        QR_PROFILE(R.string.navigation_myinfo, "", new QrProfileFragment2()),
        MY_SCHEDULE(R.string.navigation_myschedule, "", new MySchedFragment()),
        MATERIALS(R.string.navigation_material, "", new MaterialFragment());

        private int titleSrc;
        private String titleString;
        private Fragment fragment;

        private PROFILE_NAV(int titleSrc, String titleString, Fragment fragment) {
            this.titleSrc = titleSrc;
            this.titleString = titleString;
            this.fragment = fragment;
        }

        public int getLabel() {
            return titleSrc;
        }

        public String getTitleString() {
            return titleString;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }
}
