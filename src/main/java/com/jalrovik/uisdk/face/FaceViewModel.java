/*
 * Holds four face settings as LiveData, so observers can react to changes while plain getters
 * return the current values. Each getter maps an unset (null) value to false or 0. Reads before
 * any set therefore see remote detection off, no reset pending, type 0 and the local nameplate
 * off.
 */
package com.jalrovik.uisdk.face;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class FaceViewModel extends ViewModel {

    private final MutableLiveData<Boolean> remoteFaceDetect = new MutableLiveData<>();
    private final MutableLiveData<Boolean> resetUiState = new MutableLiveData<>();
    private final MutableLiveData<Integer> remoteFaceType = new MutableLiveData<>();
    private final MutableLiveData<Boolean> localNameplate = new MutableLiveData<>();

    /**
     * Like the other setters, this uses setValue, which must run on the main thread and notifies
     * active observers synchronously.
     */
    public void setRemoteFaceDetect(boolean isRemoteShowChecked) {
        remoteFaceDetect.setValue(isRemoteShowChecked);
    }

    public LiveData<Boolean> remoteFaceDetectLiveData() {
        return remoteFaceDetect;
    }

    public boolean isRemoteFaceDetect() {
        return remoteFaceDetect.getValue() != null ? remoteFaceDetect.getValue() : false;
    }

    public void setResetUiState(boolean isRest) {
        this.resetUiState.setValue(isRest);
    }

    public LiveData<Boolean> resetUiStateLiveData() {
        return this.resetUiState;
    }

    public boolean isResetUiState() {
        return resetUiState.getValue() != null ? resetUiState.getValue() : false;
    }

    public void setRemoteFaceType(int faceType) {
        remoteFaceType.setValue(faceType);
    }

    public LiveData<Integer> remoteFaceTypeLiveData() {
        return this.remoteFaceType;
    }

    public int getRemoteFaceType() {
        return remoteFaceType.getValue() != null ? remoteFaceType.getValue() : 0;
    }

    public boolean isLocalNameplate() {
        return localNameplate.getValue() != null ? localNameplate.getValue() : false;
    }

    public void setBroadcastLocalNameplate(boolean ischeck) {
        localNameplate.setValue(ischeck);
    }
}
