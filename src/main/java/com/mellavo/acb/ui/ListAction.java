/*
 * Groups callback interfaces for generic item clicks and for expert and awardee rows: viewing
 * profiles, rating and asking questions.
 */
package com.mellavo.acb.ui;

import com.mellavo.acb.data.model.Awardee;
import com.mellavo.acb.data.model.Expert;

public class ListAction {
	public interface OnItemListener<T> {
		void onItemClick(T item);
	}

	public interface OnExpertItemListener {
		void onViewProfile(Expert expert);
		void onRateExpert(String rating, final String comment);
		void onAskExpertQuestion(Expert expert);
	}

	public interface OnAwardeeItemListener {
		void onViewProfile(Awardee awardee);
		void onRateAwardee(final String comment);
		void onAskAwardeeQuestion(Awardee awardee);
	}
}
