/*
 * Lists agenda items that have questions, one row per agenda ID, each showing the topic, an unread
 * badge and a divider. updateData takes a map from agenda ID to its questions, rebuilds a sorted
 * key list and refreshes the list. onBindViewHolder looks up each key's questions and its unread
 * counter stored in preferences. A tap on a row is passed to QuestionsAgendaListener with the
 * position, agenda ID and topic. Until updateData is called the list is empty.
 */
package com.mellavo.acb.questions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Question;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionsAgendaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater layoutInflater;
    /**
     * Held by reference and read at bind time, so later changes to the map show only when rows are
     * rebound.
     */
    private HashMap<String, List<Question>> questionsMap;
    private ArrayList<String> agendaIdList;
    private QuestionsAgendaListener listener;

    public QuestionsAgendaAdapter(Context context, QuestionsAgendaListener listener) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    /**
     * The map must be non-null, since its entries are iterated. The key list is rebuilt from
     * scratch on each call and has no duplicates because map keys are unique.
     */
    public void updateData(HashMap<String, List<Question>> questionsMap) {
        this.questionsMap = questionsMap;

        agendaIdList = new ArrayList<>();

        DebugLog.w(layoutInflater.getContext(), "updateData questionsMapSize:" + (questionsMap != null ? questionsMap.size() : "NULL"));

        for(Map.Entry<String, List<Question>> entry : questionsMap.entrySet()){
            agendaIdList.add(entry.getKey());
        }

        // Natural String order sorts the rows by agenda ID text, so "10" comes before "9".
        Collections.sort(agendaIdList);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_question_agenda, parent, false);

        return new QuestionsListViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String agendaId = agendaIdList.get(position);

        // The last row is flagged so its divider is hidden: with 4 IDs, only position 3 is last.
        boolean isLast = position == agendaIdList.size() - 1;

        // The unread count is read from preferences on every bind, so a changed stored count
        // appears only when the row is rebound.
        int newQuestionsCounter = PreferencesWrapper.getQuestionAgendaCounter(layoutInflater.getContext(), agendaId);

        DebugLog.w(layoutInflater.getContext(), "QuestionsAgendaItem position:" + position +
                                      "|agendaId:" + (agendaId != null ? agendaId : "NULL") +
                                      "|newQuestionsCounter:" + newQuestionsCounter +
                                      "|isLast:" + (isLast) +
                                      "***");

        if (holder instanceof QuestionsListViewHolder) {
            ((QuestionsListViewHolder) holder).bindView(questionsMap.get(agendaId), newQuestionsCounter, isLast, position);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 before the first updateData, while agendaIdList is still null.
        return agendaIdList == null ? 0 : agendaIdList.size();
    }


    private static class QuestionsListViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout relativeLayout;
        private TextView tvLabel;
        private RelativeLayout unreadQuestionsCircle;
        private TextView tvUnreadQuestionsCount;
        private View divider;
        private QuestionsAgendaListener listener;

        public QuestionsListViewHolder(View itemView, QuestionsAgendaListener listener) {
            super(itemView);

            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.itemQuestionAgendaView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_name);
            unreadQuestionsCircle = (RelativeLayout) itemView.findViewById(R.id.questions_agenda_unread_questions_count_circle);
            tvUnreadQuestionsCount = (TextView) itemView.findViewById(R.id.tv_questions_agenda_unread_questions_count);
            divider = (View) itemView.findViewById(R.id.divider);

            this.listener = listener;
        }

        /**
         * Topic and agenda ID come from the first question in the list; the click listener
         * captures them together with the position at bind time. Any IllegalStateException during
         * binding is swallowed.
         */
        public void bindView(final List<Question> questionList, int newQuestionsCounter, boolean isLast, final int position) {
            try{
                if(questionList != null && questionList.size() > 0){
                    final String agendaId = questionList.get(0).getAgendaId();
                    final String agendaTopic = questionList.get(0).getTopic();
                    String topic = questionList.get(0).getTopic();
                    tvLabel.setText(topic);

                    DebugLog.w(tvLabel.getContext(), "QuestionTopic:" + topic + "***");

                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null)
                                listener.onItemClick(position, agendaId, agendaTopic);
                        }
                    });
                }
                else{
                    DebugLog.w(tvLabel.getContext(), "QuestionTopic:NONE");
                }

                // The badge shows only for a positive count: 3 shows "3", and 0 hides the circle.
                if(newQuestionsCounter > 0){
                    unreadQuestionsCircle.setVisibility(View.VISIBLE);
                    tvUnreadQuestionsCount.setText(String.valueOf(newQuestionsCounter));
                }
                else{
                    unreadQuestionsCircle.setVisibility(View.GONE);
                }

                if(isLast){
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
            catch(IllegalStateException ise){

            }

        }
    }

    /**
     * Callback for row taps; it receives the adapter position plus the agenda ID and topic of the
     * row's first question.
     */
    public interface QuestionsAgendaListener {

        void onItemClick(int position, String agendaId, String agendaTopic);
    }

}
