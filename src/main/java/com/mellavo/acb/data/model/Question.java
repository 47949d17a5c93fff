/*
 * Audience question tied to an agenda entry and stored in the remote database under
 * question/<agendaId>. sendQuestion writes a Question object below its agenda's node under a new
 * push key. addListener watches either the whole question node or one agenda's branch. parse turns
 * a snapshot back into a Question field by field. getQuestionAgendaNode builds the shared path, so
 * writing and watching one agenda use the same node.
 */
package com.mellavo.acb.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

public class Question {
    private static final String NODE = "question";

    private String agendaId;
    private String asker, askerEmail;
    private String question;
    private String speakerId, speakerName;
    private String timeStart;
    private long timestamp;
    private String topic;

    /**
     * The empty constructor and the getter/setter pairs let the database client serialize the
     * object in setValue and rebuild it from stored data.
     */
    public Question(){}

    public Question(String agendaId, String asker, String askerEmail, String question, String speakerId, String speakerName, String timeStart, long timestamp, String topic) {
        this.agendaId = agendaId;
        this.asker = asker;
        this.askerEmail = askerEmail;
        this.question = question;
        this.speakerId = speakerId;
        this.speakerName = speakerName;
        this.timeStart = timeStart;
        this.timestamp = timestamp;
        this.topic = topic;
    }

    /**
     * Exposes the top-level node name to callers that build their own paths.
     */
    public static String getNODE() {
        return NODE;
    }

    public String getAgendaId() {
        return agendaId;
    }

    public void setAgendaId(String agendaId) {
        this.agendaId = agendaId;
    }

    public String getAsker() {
        return asker;
    }

    public void setAsker(String asker) {
        this.asker = asker;
    }

    public String getAskerEmail() {
        return askerEmail;
    }

    public void setAskerEmail(String askerEmail) {
        this.askerEmail = askerEmail;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * The question's agendaId picks the branch, so it must be set before sending. push() adds a
     * new unique child key, so repeated questions on one agenda never overwrite each other. The
     * listener hears whether the write succeeded.
     */
    public static void sendQuestion(DatabaseReference dbref, Question question, DatabaseReference.CompletionListener listener) {
        String agendaId = question.getAgendaId();
        DatabaseReference questionAgendaSpeakerNode = getQuestionAgendaNode(dbref, agendaId);
        questionAgendaSpeakerNode.push().setValue(question, listener);
    }

    /**
     * Watches the questions of every agenda at once; the listener stays attached and is called on
     * every change until it is removed from the returned reference.
     */
    public static DatabaseReference addListener(DatabaseReference dbref, ValueEventListener valueEventListener) {
        DatabaseReference questionNode = dbref.child(NODE);
        questionNode.addValueEventListener(valueEventListener);

        return questionNode;
    }

    /**
     * Same as the overload above, but limited to question/<agendaId>, so only that agenda's
     * questions trigger the listener.
     */
    public static DatabaseReference addListener(DatabaseReference dbref, String agendaId, ValueEventListener valueEventListener) {
        DatabaseReference questionAgendaNode = getQuestionAgendaNode(dbref, agendaId);
        questionAgendaNode.addValueEventListener(valueEventListener);

        return questionAgendaNode;
    }

    private static DatabaseReference getQuestionAgendaNode(DatabaseReference dbref, String agendaId) {
        DatabaseReference questionNode = dbref.child(NODE);
        DatabaseReference questionAgendaNode = questionNode.child(agendaId);
        return questionAgendaNode;
    }

    /**
     * Reads each field by name instead of using the client's automatic mapping; timestamp is read
     * as a long, while timeStart stays a string.
     */
    public static Question parse(DataSnapshot ds) {
        Question dataItem = new Question();
        dataItem.agendaId = EESYJsonParser.toString(ds, "agendaId");
        dataItem.asker = EESYJsonParser.toString(ds, "asker");
        dataItem.askerEmail = EESYJsonParser.toString(ds, "askerEmail");
        dataItem.question = EESYJsonParser.toString(ds, "question");
        dataItem.speakerId = EESYJsonParser.toString(ds, "speakerId");
        dataItem.speakerName = EESYJsonParser.toString(ds, "speakerName");
        dataItem.timeStart = EESYJsonParser.toString(ds, "timeStart");
        dataItem.timestamp = EESYJsonParser.toLong(ds, "timestamp");
        dataItem.topic = EESYJsonParser.toString(ds, "topic");
        return dataItem;
    }
}
