/*
 * Carries the data of a stopped vote: the end time as a long, the vote type, and the
 * questionnaire, meeting and conference identifiers, each with a plain getter and setter.
 */
package com.valvirex.sdk.model;

public class VoteStopResponse {
    /**
     * Defaults to 0 until set; this class does not fix the unit of the value.
     */
    private long endUtcTime;
    private int voteType;
    private String questionnaireId;
    private String meetingId;
    private String conferenceNo;

    public long getEndUtcTime() {
        return endUtcTime;
    }

    public void setEndUtcTime( long endUtcTime) {
        this.endUtcTime = endUtcTime;
    }

    public int getVoteType() {
        return voteType;
    }

    public void setVoteType( int voteType) {
        this.voteType = voteType;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId( String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId( String meetingId) {
        this.meetingId = meetingId;
    }

    public String getConferenceNo() {
        return conferenceNo;
    }

    public void setConferenceNo( String conferenceNo) {
        this.conferenceNo = conferenceNo;
    }

    @Override
    public String toString() {
        // Lists all five fields and quotes the strings, so an unset identifier prints as 'null'.
        return "VoteStopResponse{" +
                "endUtcTime=" + endUtcTime +
                ", voteType=" + voteType +
                ", questionnaireId='" + questionnaireId + '\'' +
                ", meetingId='" + meetingId + '\'' +
                ", conferenceNo='" + conferenceNo + '\'' +
                '}';
    }
}
