/*
 * Holds conference-management state for the call screen as LiveData: a mute-disable flag, the vote
 * start and publish responses, a signed flag, an auto-end time and a host flag. Boolean getters
 * treat a value that was never set as false. Some values also expose LiveData for observation.
 * reset clears only the vote, publish and signed values. All setters use setValue, which LiveData
 * requires to run on the main thread.
 */
package com.jalrovik.uisdk.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valvirex.sdk.model.PublishStartResponse;
import com.valvirex.sdk.model.VoteStartResponse;

public class ConfMgmtViewModel extends ViewModel {
    /**
     * Fields with no modifier are reachable from this package; votePublishObj is public, so code
     * outside the package can also set or observe it directly.
     */
    MutableLiveData<Boolean> muteIsDisable = new MutableLiveData<>();
    MutableLiveData<VoteStartResponse> voteStartObj = new MutableLiveData<>();
    MutableLiveData<Boolean> signedLiveData = new MutableLiveData<>();
    MutableLiveData<Long> autoEndTimeUnit = new MutableLiveData<>();
    public MutableLiveData<PublishStartResponse> votePublishObj = new MutableLiveData<>();
    MutableLiveData<Boolean> meetingHost = new MutableLiveData<>();

    public void setMuteIsDisable(boolean isDisable) {
        muteIsDisable.setValue(isDisable);
    }

    public boolean getMuteIsDisable() {
        // A null value, meaning it was never set, reads as false, which also avoids unboxing a
        // null Boolean.
        return muteIsDisable.getValue() != null && muteIsDisable.getValue();
    }

    public void setVoteStartResponse(VoteStartResponse voteStart) {
        voteStartObj.setValue(voteStart);
    }


    public LiveData<VoteStartResponse> voteStartResponseLiveData() {
        return voteStartObj;
    }

    public VoteStartResponse getVoteStartResponse() {
        return voteStartObj.getValue();
    }

    public void setSigned(boolean signed) {
        signedLiveData.setValue(signed);
    }

    public boolean getHasSigned() {
        // After reset sets this to null, the getter returns false again.
        return signedLiveData.getValue() != null && signedLiveData.getValue();
    }

    public LiveData<Boolean> signedLiveData() {
        return signedLiveData;
    }

    public Long getAutoEndTimeUnit() {
        return autoEndTimeUnit.getValue();
    }

    public void setAutoEndTimeUnit(Long timeUnit) {
        this.autoEndTimeUnit.setValue(timeUnit);
    }

    public void setVotePublishResponse(PublishStartResponse publishStartResponse) {
        votePublishObj.setValue(publishStartResponse);
    }

    public PublishStartResponse getVotePublishResponse() {
        return votePublishObj.getValue();
    }

    public LiveData<PublishStartResponse> getVotePublishLiveData() {
        return votePublishObj;
    }

    public void setMeetingHost(boolean isHost) {
        meetingHost.setValue(isHost);
    }

    public boolean isMeetingHost() {
        return meetingHost.getValue() != null && meetingHost.getValue();
    }

    public LiveData<Boolean> meetingHostLiveData() {
        return meetingHost;
    }


    /**
     * Leaves the mute-disable, auto-end and host values untouched. The null checks skip values
     * that are already unset, so observers receive a null only for values that held something;
     * those observers must accept null.
     */
    public void reset() {
        if (votePublishObj.getValue() != null) {
            votePublishObj.setValue(null);
        }
        if (signedLiveData.getValue() != null) {
            signedLiveData.setValue(null);
        }
        if (voteStartObj.getValue() != null) {
            voteStartObj.setValue(null);
        }
    }
}
