/*
 * Lists one row per agenda id from a map of agenda id to questions, showing the topic of the first
 * question, an unread counter and a divider. updateData replaces the map, rebuilds and sorts the
 * id list, and refreshes the list. onBindViewHolder looks up the questions and the counter for
 * each id. A row click reports its position, agenda id and topic through QuestionsAgendaListener.
 */
package com.mellavo.eesy.questions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Question;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionsAgendaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, while agendaIdList is rebuilt only in updateData, so keys added to this
     * map later get no row until updateData is called again.
     */
    private HashMap<String, List<Question>> questionsMap;
    /**
     * Null until the first updateData, when getItemCount reports 0.
     */
    private ArrayList<String> agendaIdList;
    private QuestionsAgendaListener listener;
    private final LayoutInflater layoutInflater;

    public interface QuestionsAgendaListener {
        void onItemClick(int position, String agendaId, String agendaTitle);
    }

    public QuestionsAgendaAdapter(Context context, QuestionsAgendaListener listener) {
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    public void updateData(HashMap<String, List<Question>> questionsMap) {
        this.questionsMap = questionsMap;

        // Rebuilt from the map keys on every update, so ids removed from the new map also
        // disappear from the list.
        agendaIdList = new ArrayList<>();

        DebugLog.w(layoutInflater.getContext(), "updateData questionsMapSize:" + (questionsMap != null ? questionsMap.size() : "NULL"));

        for (Map.Entry<String, List<Question>> entry : questionsMap.entrySet()) {
            agendaIdList.add(entry.getKey());
        }

        // Uses natural String order, so for example "a10" sorts before "a2".
        Collections.sort(agendaIdList);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.item_question_agenda, parent, false);
        RecyclerView.ViewHolder view = new QuestionsListViewHolder(itemView, listener);
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String agendaId = agendaIdList.get(position);

        // Marks the final row so its divider can be hidden.
        boolean isLast = (position == (agendaIdList.size() - 1));

        //Get counter of new questions
        int newQuestionsCounter = PreferencesWrapper.getQuestionAgendaCounter(layoutInflater.getContext(), agendaId);

        DebugLog.w(layoutInflater.getContext(), "QuestionsAgendaItem position:" + position + "|agendaId:" + (agendaId != null?agendaId:"NULL") + "|newQuestionsCounter:" + newQuestionsCounter + "|isLast:" + isLast + "***");

        if (holder instanceof QuestionsListViewHolder) {
            ((QuestionsListViewHolder) holder).bindView(questionsMap.get(agendaId), newQuestionsCounter, isLast, position);
        }
    }

    @Override
    public int getItemCount() {
        return agendaIdList == null ? 0 : agendaIdList.size();
    }

    private static class QuestionsListViewHolder extends RecyclerView.ViewHolder {

        private View divider;
        private TextView tvLabel, tvUnreadQuestionsCount;
        private RelativeLayout relativeLayout;
        private RelativeLayout unreadQuestionsCircle;
        private QuestionsAgendaListener listener;

        public QuestionsListViewHolder(View itemView, QuestionsAgendaListener listener) {
            super(itemView);

            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.itemQuestionAgendaView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_name);
            unreadQuestionsCircle = (RelativeLayout) itemView.findViewById(R.id.questions_agenda_unread_questions_count_circle);
            tvUnreadQuestionsCount = (TextView) itemView.findViewById(R.id.tv_questions_agenda_unread_questions_count);
            divider = itemView.findViewById(R.id.divider);

            this.listener = listener;
        }

        public void bindView(List<Question> questionList, int newQuestionsCounter, boolean isLast, final int position) {

            try {
                if (questionList != null && questionList.size() > 0) {

                    // The id and topic passed on click come from the first question, not from the
                    // map key used to find the list.
                    final String agendaId = questionList.get(0).getAgendaId();
                    final String agendaTopic = questionList.get(0).getTopic();

                    String topic = questionList.get(0).getTopic();
                    tvLabel.setText(topic);

                    DebugLog.w(tvLabel.getContext(), "QuestionTopic:" + topic + "***");

                    // A new listener is set on each bind, replacing the previous one, so a
                    // recycled row reports its current position and agenda. This happens only when
                    // the list is non-empty.
                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onItemClick(position, agendaId, agendaTopic);
                            }
                        }
                    });
                }else{
                    DebugLog.w(tvLabel.getContext(), "QuestionTopic:NONE");
                }

                // A count of 0 or less hides the badge; a count of 3 shows "3".
                if (newQuestionsCounter > 0) {
                    unreadQuestionsCircle.setVisibility(View.VISIBLE);
                    tvUnreadQuestionsCount.setText(String.valueOf(newQuestionsCounter));
                } else {
                    unreadQuestionsCircle.setVisibility(View.GONE);
                }

                // Both branches set visibility, so a recycled row that was last before gets its
                // divider back.
                if (isLast) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } catch (IllegalStateException ise) {
                //ignored
            }
        }
    }
}
