/*
 * Carries the data of a started vote: an auto-end flag and duration, conference and questionnaire
 * identifiers, a face-support flag, a process type and several links. Links come as a value and a
 * matching Prop string, set on their own; only newWebViewUrl resolves against another field,
 * falling back to webViewUrl when empty.
 */
package com.valvirex.sdk.model;

import android.text.TextUtils;

public class VoteStartResponse {
    /**
     * Primitive fields default to false or 0 when their setter is never called, so an unset
     * duration reads as 0.
     */
    private boolean endAuto;
    private int duration;
    private String conferenceName;
    private int voteType;
    private String webViewUrl;
    private String questionnaireId;
    private String meetingId;
    private boolean supportFace;
    /**
     * url and urlProp stand apart from the web view links; neither getter falls back to another
     * field.
     */
    private String url;
    private String conferenceNo;
    private String newWebViewUrl;
    private String processType;

    public boolean isEndAuto() {
        return endAuto;
    }

    public void setEndAuto(boolean endAuto) {
        this.endAuto = endAuto;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getConferenceName() {
        return conferenceName;
    }

    public void setConferenceName(String conferenceName) {
        this.conferenceName = conferenceName;
    }

    public int getVoteType() {
        return voteType;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
    }

    /**
     * webViewUrl is also the fallback for getNewWebViewUrl, so changing it changes that getter's
     * result whenever newWebViewUrl is null or empty.
     */
    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public boolean isSupportFace() {
        return supportFace;
    }

    public void setSupportFace(boolean supportFace) {
        this.supportFace = supportFace;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getConferenceNo() {
        return conferenceNo;
    }

    public void setConferenceNo(String conferenceNo) {
        this.conferenceNo = conferenceNo;
    }

    /**
     * Stores the raw value; the fallback happens only when getNewWebViewUrl reads it.
     */
    public void setNewWebViewUrl( String newWebViewUrl) {
        this.newWebViewUrl = newWebViewUrl;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    private String urlProp;

    public void setUrlProp(String urlProp) {
        this.urlProp = urlProp;
    }

    private String newWebViewUrlProp;

    public void setNewWebViewUrlProp(String newWebViewUrlProp) {
        this.newWebViewUrlProp = newWebViewUrlProp;
    }

    public String getNewWebViewUrlProp() {
        return newWebViewUrlProp;
    }

    /**
     * TextUtils.isEmpty treats null and zero length alike; e.g. newWebViewUrl null with webViewUrl
     * set returns webViewUrl, while any non-empty newWebViewUrl is returned as is.
     */
    public String getNewWebViewUrl() {
        return TextUtils.isEmpty(newWebViewUrl) ? webViewUrl : newWebViewUrl;
    }

    /**
     * Returns the field as stored, with no fallback in either direction.
     */
    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlProp() {
        return urlProp;
    }

    @Override
    public String toString() {
        // Prints the stored fields, so newWebViewUrl appears as set, possibly null, not as
        // getNewWebViewUrl resolves it.
        return "VoteStartResponse{" +
                "endAuto=" + endAuto +
                ", duration=" + duration +
                ", conferenceName='" + conferenceName + '\'' +
                ", voteType=" + voteType +
                ", webViewUrl='" + webViewUrl + '\'' +
                ", questionnaireId='" + questionnaireId + '\'' +
                ", meetingId='" + meetingId + '\'' +
                ", supportFace=" + supportFace +
                ", url='" + url + '\'' +
                ", conferenceNo='" + conferenceNo + '\'' +
                ", newWebViewUrl='" + newWebViewUrl + '\'' +
                ", processType='" + processType + '\'' +
                ", urlProp='" + urlProp + '\'' +
                ", newWebViewUrlProp='" + newWebViewUrlProp + '\'' +
                '}';
    }
}
