/*
 * Builds the two navigation lists shown to the user from stored preferences. getInfoNavigation
 * walks a fixed default order of INFO_NAV constants. For each one it reads a visibility flag, a
 * billing number and a display label through PreferencesWrapper, writes the label and billing onto
 * the enum constant, keeps the visible ones and sorts them by billing. getProfileNavigation
 * filters PROFILE_NAV the same way from the default SharedPreferences, without labels or sorting.
 * Enum constants are single shared instances, so the title and billing written here persist on
 * them across calls and are seen by every holder of the constant.
 */
package com.mellavo.acb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.mellavo.acb.R;
import com.mellavo.acb.awardee.AwardeeActivity;
import com.mellavo.acb.company.CompaniesActivity;
import com.mellavo.acb.engagement.EngagementActivity;
import com.mellavo.acb.expert.ExpertActivity;
import com.mellavo.acb.info.AboutEventActivity;
import com.mellavo.acb.info.AboutGanAppActivity;
import com.mellavo.acb.info.AboutMellavoActivity;
import com.mellavo.acb.material.MaterialFragment;
import com.mellavo.acb.profile.MySchedFragment;
import com.mellavo.acb.profile.QrProfileFragment2;
import com.mellavo.acb.questions.QuestionsAgendaActivity;
import com.mellavo.acb.survey.SurveyActivity;
import com.mellavo.acb.ui.WebActivity;
import com.mellavo.eesylib.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NavigationUtils {

    public static final String TAG_SNS_LOGIN = "enable_login_via_sns";

    /**
     * Boolean preference keys for the profile menu. getProfileNavigation reads the QR, schedule
     * and materials keys from the default SharedPreferences and treats a missing key as true.
     */
    public static final String TAG_PROFILE_LOGOUT = "enable_profile_logout";
    public static final String TAG_PROFILE_QR = "enable_profile_qr";
    public static final String TAG_PROFILE_MYSCHED = "enable_profile_mysched";
    public static final String TAG_PROFILE_MATERIALS = "enable_profile_materials";

    /**
     * Boolean keys read through PreferencesWrapper.getInfoStatus; a false value drops the matching
     * INFO_NAV item from getInfoNavigation's result.
     */
    public static final String TAG_STATUS_EXPERTS = "enable_info_experts";
    public static final String TAG_STATUS_EXHIBITORS= "enable_info_exhibitors";
    public static final String TAG_STATUS_PARTNERS = "enable_info_partners";
    public static final String TAG_STATUS_AWARDEES = "enable_info_awardees";
    public static final String TAG_STATUS_ABOUT_EVENT = "enable_info_about_event";
    public static final String TAG_STATUS_ABOUT_GANAPP = "enable_info_about_ganapp";
    public static final String TAG_STATUS_ABOUT_MELLAVO = "enable_info_about_mellavo";
    public static final String TAG_STATUS_EVENT_FEEDBACK = "enable_info_event_feedback";
    public static final String TAG_STATUS_POLICY ="enable_info_privacy_policy";
    public static final String TAG_STATUS_TOS = "enable_info_terms_of_use";
    public static final String TAG_STATUS_SURVEY = "enable_info_survey";
    public static final String TAG_STATUS_QUESTIONS = "enable_info_questions";
    public static final String TAG_STATUS_ENGAGEMENT = "enable_info_engagement";

    /**
     * Keys for a per-item billing number read through PreferencesWrapper.getInfoBilling.
     * getInfoNavigation uses that number as the sort key, so a lower number places the item
     * earlier.
     */
    public static final String TAG_BILLING_EXPERTS = "info_billing_experts";
    public static final String TAG_BILLING_EXHIBITORS = "info_billing_exhibitors";
    public static final String TAG_BILLING_PARTNERS = "info_billing_partners";
    public static final String TAG_BILLING_AWARDEES = "info_billing_awardees";
    public static final String TAG_BILLING_ABOUT_EVENT = "info_billing_about_event";
    public static final String TAG_BILLING_ABOUT_GANAPP = "info_billing_about_ganapp";
    public static final String TAG_BILLING_ABOUT_MELLAVO = "info_billing_about_mellavo";
    public static final String TAG_BILLING_EVENT_FEEDBACK = "info_billing_event_feedback";
    public static final String TAG_BILLING_POLICY = "info_billing_privacy_policy";
    public static final String TAG_BILLING_TOS = "info_billing_terms_of_use";
    public static final String TAG_BILLING_SURVEY = "info_billing_survey";
    public static final String TAG_BILLING_QUESTIONS = "info_billing_questions";
    public static final String TAG_BILLING_ENGAGEMENT = "info_billing_engagement";

    /**
     * Keys for a custom item label read through PreferencesWrapper.getInfoLabel, which also
     * receives a string resource as its fallback argument.
     */
    public static final String TAG_TITLE_EXPERTS = "info_experts_title";
    public static final String TAG_TITLE_EXHIBITORS = "info_exhibitors_title";
    public static final String TAG_TITLE_PARTNERS = "info_partners_title";
    public static final String TAG_TITLE_AWARDEES = "info_awardess_title";
    public static final String TAG_TITLE_ABOUT_EVENT = "info_about_event_title";
    public static final String TAG_TITLE_ABOUT_GANAPP = "info_about_ganapp_title";
    public static final String TAG_TITLE_ABOUT_MELLAVO = "info_about_mellavo_title";
    public static final String TAG_TITLE_FEEDBACK = "info_event_feedback_title";
    public static final String TAG_TITLE_PRIVACY = "info_privacy_title";
    public static final String TAG_TITLE_TERMS = "info_terms_title";
    public static final String TAG_TITLE_SURVEY = "info_survey_title";
    public static final String TAG_TITLE_QUESTIONS = "info_questions_title";
    public static final String TAG_TITLE_ENGAGEMENT = "info_engagement_title";

    /**
     * Order in which profile items are checked; getProfileNavigation returns the items left
     * visible in this same order.
     */
    private static final PROFILE_NAV[] DEFAULT_PROFILE_NAVIGATION = {
        PROFILE_NAV.QR_PROFILE,
        PROFILE_NAV.MY_SCHEDULE,
        PROFILE_NAV.MATERIALS
    };

    /**
     * Order in which info items are checked. Because Collections.sort is stable, it is also the
     * final order among items with equal billing. It holds each INFO_NAV constant exactly once,
     * and each has its own case in getInfoNavigation.
     */
    private static final INFO_NAV[] DEFAULT_INFO_NAVIGATION = {
        INFO_NAV.QUESTIONS,
        INFO_NAV.EXPERT,
        INFO_NAV.PARTNERS,
        INFO_NAV.EXHBITORS,
        INFO_NAV.AWARDEES,
        INFO_NAV.ABOUT_EVENT,
        INFO_NAV.ABOUT_GANAPP,
        INFO_NAV.ABOUT_MELLAVO,
        INFO_NAV.FEEDBACK,
        INFO_NAV.POLICY,
        INFO_NAV.TERMS,
        INFO_NAV.SURVEY,
        INFO_NAV.ENGAGEMENT
    };

    /**
     * Returns the visible info items sorted by ascending billing. Each call reads preferences
     * afresh. It overwrites the title on every constant, visible or not, but changes billing only
     * on visible items that have a usable value.
     */
    public static List<INFO_NAV> getInfoNavigation(Context context) {

        List<INFO_NAV> enabledItems = new ArrayList<>();
        for (int i = 0; i < DEFAULT_INFO_NAVIGATION.length; i++) {
            INFO_NAV navigation = DEFAULT_INFO_NAVIGATION[i];
            long billingId;
            boolean show;
            // Every case reads the same three values under its own keys: billing, visibility and
            // label, with the label falling back to a string resource. The title is set before the
            // visibility check, so hidden items still get it.
            switch (navigation) {
                case EXPERT:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_EXPERTS);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_EXPERTS);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context,TAG_TITLE_EXPERTS
                            ,context.getString(R.string.navigation_speaker)));
                    break;
                case PARTNERS:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_PARTNERS);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_PARTNERS);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context,TAG_TITLE_PARTNERS
                                    ,context.getString(R.string.navigation_partner)));
                    break;
                case EXHBITORS:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_EXHIBITORS);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_EXHIBITORS);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context,TAG_TITLE_EXHIBITORS
                                    ,context.getString(R.string.navigation_exhibitor)));
                    break;
                case AWARDEES:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_AWARDEES);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_AWARDEES);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context,TAG_TITLE_AWARDEES
                                    ,context.getString(R.string.navigation_awardee)));
                    break;
                case ABOUT_EVENT:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_ABOUT_EVENT);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_ABOUT_EVENT);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context,TAG_TITLE_ABOUT_EVENT
                                    ,context.getString(R.string.navigation_about_event)));
                    break;
                case ABOUT_GANAPP:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_ABOUT_GANAPP);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_ABOUT_GANAPP);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context,TAG_TITLE_ABOUT_GANAPP
                                    ,context.getString(R.string.navigation_about_ganapp)));
                    break;
                case ABOUT_MELLAVO:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_ABOUT_MELLAVO);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_ABOUT_MELLAVO);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context,TAG_TITLE_ABOUT_MELLAVO
                                    ,context.getString(R.string.navigation_about_mellavo)));
                    break;
                case FEEDBACK:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_EVENT_FEEDBACK);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_EVENT_FEEDBACK);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context,TAG_TITLE_FEEDBACK
                                    ,context.getString(R.string.navigation_event_feedback)));
                    break;
                case POLICY:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_POLICY);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_POLICY);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context,TAG_TITLE_PRIVACY
                                    ,context.getString(R.string.privacy)));
                    break;
                case TERMS:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_TOS);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_TOS);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_TERMS
                                    , context.getString(R.string.terms)));
                    break;
                case SURVEY:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_SURVEY);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_SURVEY);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context, TAG_TITLE_SURVEY
                                    , context.getString(R.string.survey)));
                    break;
                case QUESTIONS:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_QUESTIONS);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_QUESTIONS);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context,TAG_TITLE_QUESTIONS
                                    ,context.getString(R.string.navigation_questions)));
                    break;
                case ENGAGEMENT:
                    billingId = PreferencesWrapper.
                            getInfoBilling(context, TAG_BILLING_ENGAGEMENT);
                    show = PreferencesWrapper.
                            getInfoStatus(context, TAG_STATUS_ENGAGEMENT);
                    navigation.setTitleSrc(PreferencesWrapper
                            .getInfoLabel(context,TAG_TITLE_ENGAGEMENT
                                    ,context.getString(R.string.navigation_engagement)));
                    break;
                // Reached only by a constant in DEFAULT_INFO_NAVIGATION that has no case above.
                // Such an item is shown, keeps its current billing, and a warning is logged. These
                // assignments also make billingId and show definitely assigned after the switch,
                // which the compiler requires.
                default:
                    billingId = -1;
                    show = true;
                    DebugLog.w(
                            NavigationUtils.class.getSimpleName(),
                            "action not supported");
                    break;
            }
            // Hidden items are skipped, and their constant's billing is left as it was.
            if (show) {
                // Both -1 and 0 count as no billing. The constant then keeps the value set by an
                // earlier call, or 0 if none was ever set, so removing a billing from preferences
                // does not move the item back during the same process.
                if (billingId != -1 && billingId != 0) {
                    navigation.setBilling(billingId);
                }
                enabledItems.add(navigation);
            }
        }
        // Sorts ascending by billing, and ties keep the default order. Example: QUESTIONS with
        // billing 0, EXPERT with 2 and PARTNERS with 1 come out as QUESTIONS, PARTNERS, EXPERT.
        Collections.sort(enabledItems, new Comparator<INFO_NAV>() {
            @Override
            public int compare(INFO_NAV lhs, INFO_NAV rhs) {
                // Each long is narrowed to int before subtracting. With billings 3 and 7 the
                // result is -4, so the lhs item comes first.
                return (int) lhs.getBilling() - (int) rhs.getBilling();
            }
        });
        return enabledItems;
    }

    /**
     * Returns the profile items whose preference flag is true, in DEFAULT_PROFILE_NAVIGATION
     * order. A key missing from the default SharedPreferences counts as enabled, so with no stored
     * flags all three items are returned.
     */
    public static PROFILE_NAV[] getProfileNavigation(Context context) {
        SharedPreferences sharedPreferences =
                PreferencesWrapper.getDefaultSharedPreferences(context);
        List<PROFILE_NAV> enabledItems = new ArrayList<>();
        for (int i = 0; i < DEFAULT_PROFILE_NAVIGATION.length; i++) {

                PROFILE_NAV navigation = DEFAULT_PROFILE_NAVIGATION[i];
                boolean show;
                switch (navigation) {
                    case MY_SCHEDULE:
                        show = sharedPreferences.getBoolean(TAG_PROFILE_MYSCHED, true);
                        break;
                    case QR_PROFILE:
                        show = sharedPreferences.getBoolean(TAG_PROFILE_QR, true);
                        break;
                    case MATERIALS:
                        show = sharedPreferences.getBoolean(TAG_PROFILE_MATERIALS, true);
                        break;
                    // Reached only by a constant in DEFAULT_PROFILE_NAVIGATION without a case
                    // above; it is shown and a warning is logged. The assignment also gives show a
                    // definite value.
                    default:
                        show = true;
                        DebugLog.w(NavigationUtils.class.getSimpleName(), "action not supported");
                        break;
                }
                if (show)
                    enabledItems.add(navigation);
        }
        // Copies the filtered list into an array of matching size; an empty list yields a
        // zero-length array.
        return enabledItems.toArray(new PROFILE_NAV[enabledItems.size()]);
    }

    /**
     * Profile menu entries, each pairing a string resource for its label, a title string that is
     * empty for all three, and a fragment. Each fragment is created once when the enum class
     * initialises, so getFragment returns that same instance on every call.
     */
    public enum PROFILE_NAV {
        QR_PROFILE(R.string.navigation_myinfo, "", new QrProfileFragment2()),
        MY_SCHEDULE(R.string.navigation_myschedule, "", new MySchedFragment()),
        MATERIALS(R.string.navigation_material, "", new MaterialFragment());

        private int titleSrc;
        private String titleString;
        private Fragment fragment;

        private PROFILE_NAV(int titleSrc, String titleString, Fragment fragmentClass) {
            this.titleSrc = titleSrc;
            this.titleString = titleString;
            this.fragment = fragmentClass;
        }

        /**
         * Returns the string resource id of the label, not the text itself.
         */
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

    /**
     * Info menu entries, each naming the activity class to start. PARTNERS and EXHBITORS share one
     * class, and FEEDBACK, POLICY and TERMS share another, so the class alone does not tell those
     * items apart. Title and billing are mutable state on the constant, filled in by
     * getInfoNavigation.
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

        private Class classToLaunch;
        /**
         * Label text written by getInfoNavigation; null until that method has run.
         */
        private String title;
        /**
         * Sort key used by getInfoNavigation; 0 until a usable billing value has been stored on
         * the constant.
         */
        private long billing;

        INFO_NAV(Class classToLaunch){
            this.classToLaunch = classToLaunch;
        }

        public long getBilling(){
            return billing;
        }

        public void setBilling(long billing) {
            this.billing = billing;
        }

        /**
         * Returns the label text, not a resource id; null before getInfoNavigation has set it.
         */
        public String getTitleSrc() { return title; }

        public void setTitleSrc(String title) {
            this.title = title;
        }

        public Class getClassToLaunch() {
            return classToLaunch;
        }
    }
}
