/*
 * An audience question tied to one agenda session, stored at question/<agendaId>/<push key> in the
 * remote database. sendQuestion writes the whole object under a new key, and Firebase serialises
 * it through its getters. The addListener forms watch the whole question node or one agenda's
 * branch and return the reference so the listener can be removed. parse rebuilds a Question field
 * by field with EESYJsonParser, reading the same names that sending writes.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

public class Question
{
    private static final String NODE = "question";

    /**
     * Both addListener forms and getQuestionAgendaNode build their paths from this name, so reads
     * and writes land on the same node.
     */
    public static String getNODE()
    {
        return NODE;
    }

    private String agendaId;
    private String asker;
    private String askerEmail;
    private String question;
    private String speakerId;
    private String speakerName;
    private String timeStart;
    private long timestamp;
    private String topic;

    /**
     * parse uses this constructor, and Firebase's class mapping needs a public constructor without
     * arguments.
     */
    public Question()
    {
    }

    public Question(String agendaId, String asker, String askerEmail, String question, String speakerId, String speakerName, String timeStart, long timestamp, String topic)
    {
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

    public String getAgendaId()
    {
        return agendaId;
    }

    public void setAgendaId(String agendaId)
    {
        this.agendaId = agendaId;
    }

    public String getAsker()
    {
        return asker;
    }

    public void setAsker(String asker)
    {
        this.asker = asker;
    }

    public String getAskerEmail()
    {
        return askerEmail;
    }

    public void setAskerEmail(String askerEmail)
    {
        this.askerEmail = askerEmail;
    }

    public String getQuestion()
    {
        return question;
    }

    public void setQuestion(String question)
    {
        this.question = question;
    }

    public String getSpeakerId()
    {
        return speakerId;
    }

    public void setSpeakerId(String speakerId)
    {
        this.speakerId = speakerId;
    }

    public String getSpeakerName()
    {
        return speakerName;
    }

    public void setSpeakerName(String speakerName)
    {
        this.speakerName = speakerName;
    }

    public String getTimeStart()
    {
        return timeStart;
    }

    public void setTimeStart(String timeStart)
    {
        this.timeStart = timeStart;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getTopic()
    {
        return topic;
    }

    public void setTopic(String topic)
    {
        this.topic = topic;
    }

    /**
     * push() makes a new unique, time-ordered key, so questions never overwrite each other. The
     * listener is told when the write completes or fails. agendaId becomes a path segment, so it
     * must be a valid key.
     */
    public static void sendQuestion(DatabaseReference dbRef_ref, Question data, DatabaseReference.CompletionListener listener)
    {
        String agendaId = data.getAgendaId();
        DatabaseReference dbRef = getQuestionAgendaNode(dbRef_ref, agendaId);
        dbRef.push().setValue(data, listener);
    }

    /**
     * The listener receives every agenda's questions on each change under the question node.
     */
    public static DatabaseReference addListener(DatabaseReference dbRef_, ValueEventListener listener)
    {
        DatabaseReference questionsNode = dbRef_.child(getNODE());
        questionsNode.addValueEventListener(listener);

        return questionsNode;
    }

    /**
     * Only the questions of one agenda are watched, at question/<agendaId>.
     */
    public static DatabaseReference addListener(DatabaseReference dbRef_, String agendaId, ValueEventListener listener)
    {
        DatabaseReference ref = getQuestionAgendaNode(dbRef_, agendaId);
        ref.addValueEventListener(listener);

        return ref;
    }

    private static DatabaseReference getQuestionAgendaNode(DatabaseReference dbRef_, String agendaId)
    {
        DatabaseReference questionNode = dbRef_.child(getNODE());
        DatabaseReference questionAgendaNode = questionNode.child(agendaId);
        return questionAgendaNode;
    }

    /**
     * The keys read here match the names setValue writes from the getters, so a sent Question
     * reads back with the same values.
     */
    public static Question parse(DataSnapshot item)
    {
        Question data = new Question();

        data.agendaId = EESYJsonParser.toString(item, "agendaId");
        data.asker = EESYJsonParser.toString(item, "asker");
        data.askerEmail = EESYJsonParser.toString(item, "askerEmail");
        data.question = EESYJsonParser.toString(item, "question");
        data.speakerId = EESYJsonParser.toString(item, "speakerId");
        data.speakerName = EESYJsonParser.toString(item, "speakerName");
        data.timeStart = EESYJsonParser.toString(item, "timeStart");
        data.timestamp = EESYJsonParser.toLong(item, "timestamp");
        data.topic = EESYJsonParser.toString(item, "topic");

        return data;
    }
}
