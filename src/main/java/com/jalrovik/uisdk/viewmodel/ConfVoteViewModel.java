/*
 * Shared state for the conference vote, answer and evaluation screens, held as LiveData so that
 * views and the web page host can react to changes. The view model stores values and exposes them
 * through plain getters, and some also through LiveData accessors for observers. Getters that
 * return primitives map an unset value to false, 0 or an empty string. Object getters return null
 * until set. Setters use setValue, so they must be called on the main thread.
 */
package com.jalrovik.uisdk.viewmodel;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valvirex.sdk.model.PublishStartResponse;
import com.valvirex.sdk.model.VoteStartResponse;
import com.valvirex.sdk.model.VoteStopResponse;
import com.jalrovik.uisdk.vote.VoteEntity;

public class ConfVoteViewModel extends ViewModel {
    /**
     * Exposed only as LiveData through getWebUrl; there is no plain string getter.
     */
    private MutableLiveData<String> webUrl = new MutableLiveData<>();
    private MutableLiveData<Boolean> isSubmitAnswer = new MutableLiveData<>();
    private MutableLiveData<Boolean> isSubmitVote = new MutableLiveData<>();
    private MutableLiveData<Boolean> isSubmitEvaluation = new MutableLiveData<>();
    /**
     * Read as 0 by getVoteType until a type is set.
     */
    private MutableLiveData<Integer> voteType = new MutableLiveData<>();
    private MutableLiveData<VoteEntity> showVoteView = new MutableLiveData<>();
    private MutableLiveData<String> showVoteBar = new MutableLiveData<>();
    /**
     * Holds two strings read separately by getVoteTipBarFirst and getVoteTipBarSecond.
     */
    private MutableLiveData<Pair<String, String>> showVoteTipBar = new MutableLiveData<>();
    private MutableLiveData<Boolean> isEnterH5Page = new MutableLiveData<>();
    private MutableLiveData<Boolean> isSignSuccess = new MutableLiveData<>();
    private MutableLiveData<String> closeVoteView = new MutableLiveData<>();
    private MutableLiveData<Boolean> isEndAnswer = new MutableLiveData<>();
    private MutableLiveData<Boolean> isDialog = new MutableLiveData<>();
    /**
     * Holds an end time as a number; getEndLocalTime returns 0 until it is set.
     */
    private MutableLiveData<Long> endLocalTime = new MutableLiveData<>();
    private MutableLiveData<String> showVoteStateFromLable = new MutableLiveData<>();
    private MutableLiveData<Boolean> isBarVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> isViewVisible = new MutableLiveData<>();
    /**
     * Written by noticeH5OverEndAnswer; LiveData notifies observers on every setValue, even when
     * the same time is set again.
     */
    private MutableLiveData<Long> noticeH5endUtcTime = new MutableLiveData<>();

    private MutableLiveData<VoteStartResponse> startResponse = new MutableLiveData<>();
    private MutableLiveData<PublishStartResponse> publicAnswerResponse = new MutableLiveData<>();

    /**
     * Written by setVoteSopResponse and read by getStopResponse; it has no LiveData accessor.
     */
    private MutableLiveData<VoteStopResponse> stopRsponse = new MutableLiveData<>();

    /**
     * Public, so other code can set or observe the meeting id without going through setMeetingId.
     */
    public MutableLiveData<String> meetingId = new MutableLiveData<>();

    public LiveData<String> showVoteLabelBarLiveData() {
        return showVoteBar;
    }

    public void setShowVoteLabelBar(String visibility) {
        this.showVoteBar.setValue(visibility);
    }

    public void setShowVoteTipBar(Pair<String, String> tip) {
        this.showVoteTipBar.setValue(tip);
    }

    public LiveData<Pair<String, String>> showVoteLabelTipBarLiveData() {
        return showVoteTipBar;
    }

    public String getVoteTipBarFirst() {
        // Returns an empty string only when no pair was set; a pair whose first element is null
        // still returns null.
        return showVoteTipBar.getValue() == null ? "" : showVoteTipBar.getValue().first;
    }

    public String getVoteTipBarSecond() {
        return showVoteTipBar.getValue() == null ? "" : showVoteTipBar.getValue().second;
    }

    public LiveData<VoteEntity> showVoteViewLiveData() {
        return showVoteView;
    }

    public void setShowVoteView(VoteEntity entity) {
        this.showVoteView.setValue(entity);
    }

    public LiveData<String> closeVoteViewLiveData() {
        return closeVoteView;
    }

    public void setCloseVoteView(String type) {
        this.closeVoteView.setValue(type);
    }

    public LiveData<String> showVoteStateFromLableLiveData() {
        return showVoteStateFromLable;
    }

    public void setShowVoteStateFromLable(String type) {
        showVoteStateFromLable.setValue(type);
    }

    public int getVoteType() {
        // The null guard avoids unboxing a null Integer and gives 0 before any setVoteType call.
        return voteType.getValue() != null ? voteType.getValue() : 0;
    }

    public LiveData<Integer> getVoteTypeLiveData() {
        return voteType;
    }

    public void setVoteType(int type) {
        this.voteType.setValue(type);
    }

    public LiveData<Boolean> isSubmitAnswerLiveData() {
        return isSubmitAnswer;
    }

    /**
     * Like the other boolean getters here, this returns false both when the value was set to false
     * and when it was never set.
     */
    public boolean isSubmitAnswer() {
        return isSubmitAnswer.getValue() != null && isSubmitAnswer.getValue();
    }

    public void setIsSubmitAnswer(boolean isSubmit) {
        this.isSubmitAnswer.setValue(isSubmit);
    }

    /**
     * These submit flags for vote and evaluation have no LiveData accessor, so their changes can
     * only be read, not observed.
     */
    public boolean isSubmitVote() {
        return isSubmitVote.getValue() != null && isSubmitVote.getValue();
    }

    public void setIsSubmitVote(boolean isSubmit) {
        this.isSubmitVote.setValue(isSubmit);
    }

    public boolean isSubmitEvaluation() {
        return isSubmitEvaluation.getValue() != null && isSubmitEvaluation.getValue();
    }

    public void setIsSubmitEvaluation(boolean isSubmit) {
        this.isSubmitEvaluation.setValue(isSubmit);
    }


    public LiveData<String> getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String url) {
        this.webUrl.setValue(url);
    }


    public void setIsEnterH5Page(boolean isEnterH5Page) {
        this.isEnterH5Page.setValue(isEnterH5Page);
    }

    public boolean isEnterH5Page() {
        // Returns false until setIsEnterH5Page(true) is called.
        return isEnterH5Page.getValue() != null && (isEnterH5Page.getValue());
    }

    public void setIsSignSuccess(boolean isSignSuccess) {
        this.isSignSuccess.setValue(isSignSuccess);
    }

    public boolean isSignSuccess() {
        return isSignSuccess.getValue() != null && (isSignSuccess.getValue());
    }


    public void setIsEndAnswer(boolean isEnd) {
        this.isEndAnswer.setValue(isEnd);
    }

    public boolean isEndAnswer() {
        return isEndAnswer.getValue() != null && (isEndAnswer.getValue());
    }

    public LiveData<Boolean> endAnswerLiveData() {
        return isEndAnswer;
    }

    public void setIsDialog(boolean isDialog) {
        this.isDialog.setValue(isDialog);
    }

    /**
     * Has no LiveData accessor; callers read the current value when they need it.
     */
    public boolean isDialog() {
        return isDialog.getValue() != null && (isDialog.getValue());
    }

    public void setEndLocalTime(long time) {
        endLocalTime.setValue(time);
    }

    public long getEndLocalTime() {
        // Returns 0 when the value is unset, so callers can't tell a missing time apart from a
        // time of 0.
        return endLocalTime.getValue() != null ? endLocalTime.getValue() : 0;
    }

    public void setVoteBarVisible(boolean isVisible) {
        this.isBarVisible.setValue(isVisible);
    }

    public boolean voteBarVisible() {
        return isBarVisible.getValue() != null && isBarVisible.getValue();
    }

    public LiveData<Boolean> barVisibleLiveData() {
        return isBarVisible;
    }

    /**
     * This flag is only exposed as LiveData through viewVisibleLiveData; there is no plain boolean
     * getter.
     */
    public void setVoteViewVisible(boolean isVisible) {
        this.isViewVisible.setValue(isVisible);
    }

    public LiveData<Boolean> viewVisibleLiveData() {
        return isViewVisible;
    }

    /**
     * Stores the given end time and notifies observers of noticeH5OverEndAnswerLiveData.
     */
    public void noticeH5OverEndAnswer(long endUtcTime) {
        this.noticeH5endUtcTime.setValue(endUtcTime);
    }

    public LiveData<Long> noticeH5OverEndAnswerLiveData() {
        return noticeH5endUtcTime;
    }

    public VoteStartResponse getVoteStartResponse() {
        return startResponse.getValue();
    }

    public void setVoteStartResponse(VoteStartResponse startResponse) {
        this.startResponse.setValue(startResponse);
    }

    public PublishStartResponse getPublicAnswerResponse() {
        return publicAnswerResponse.getValue();
    }

    public void setPublicAnswerResponse(PublishStartResponse startResponse) {
        this.publicAnswerResponse.setValue(startResponse);
    }

    /**
     * Returns null until setVoteSopResponse has stored a response.
     */
    public VoteStopResponse getStopResponse() {
        return stopRsponse.getValue();
    }

    public void setVoteSopResponse(VoteStopResponse response) {
        this.stopRsponse.setValue(response);
    }

    public void setMeetingId(String meetingId) {
        this.meetingId.setValue(meetingId);
    }

    public String getMeetingId() {
        return meetingId.getValue();
    }
}
