package com.mellavo.acb.analytics;

import com.mellavo.acb.engagement.EngagementFragment;

/**
 * The profile's analytics tab: the engagement analytics chart.
 */
public class AnalyticsFragment extends EngagementFragment {
}
