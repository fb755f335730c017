/*
 * Carries the data of a started publish: vote type, timestamp, questionnaire, meeting and
 * conference identifiers, and web view links. Each field has a plain getter and setter, except
 * getNewWebViewUrl, which falls back to webViewUrl.
 */
package com.valvirex.sdk.model;

import android.text.TextUtils;

public class PublishStartResponse {
    private int voteType;
    private long publishTimestamp;
    private String webViewUrl;
    private String questionnaireId;
    private String meetingId;
    private String conferenceNo;

    public int getVoteType() {
        return voteType;
    }

    public void setVoteType( int voteType) {
        this.voteType = voteType;
    }

    public long getPublishTimestamp() {
        return publishTimestamp;
    }

    public void setPublishTimestamp( long publishTimestamp) {
        this.publishTimestamp = publishTimestamp;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setWebViewUrl( String webViewUrl) {
        this.webViewUrl = webViewUrl;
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

    public void setConferenceNo(String conferenceNo) {
        this.conferenceNo = conferenceNo;
    }

    /**
     * 新的链接参数，如果没有，会取字段 webViewUrl
     */
    private String newWebViewUrl;

    /**
     * TextUtils.isEmpty treats null and zero length alike, so with newWebViewUrl null and
     * webViewUrl set, webViewUrl is returned; any non-empty newWebViewUrl wins. If both are unset
     * the result is null.
     */
    public String getNewWebViewUrl() {
        return TextUtils.isEmpty(newWebViewUrl) ? webViewUrl : newWebViewUrl;
    }

    /**
     * Stores the raw value; the fallback is resolved again on each read, so a later setWebViewUrl
     * still affects getNewWebViewUrl.
     */
    public void setNewWebViewUrl( String newWebViewUrl) {
        this.newWebViewUrl = newWebViewUrl;
    }

    /**
     * Unlike newWebViewUrl, this value has no fallback: its getter returns exactly what was set,
     * null by default.
     */
    private String newWebViewUrlProp;

    public void setNewWebViewUrlProp( String webViewUrlProp) {
        this.newWebViewUrlProp = webViewUrlProp;
    }

    public String getNewWebViewUrlProp() {
        return newWebViewUrlProp;
    }
}
