/*
 * Holds the meeting screen's state as LiveData: the current page, the layout count, the
 * full-screen video cell, the settings and feedback page flags, picture-in-picture mode, the
 * meeting number, wait mode, a system-call flag and two recording flags. Integer getters return 0
 * when unset, boolean getters return false, and object getters return null. Flags that other views
 * must follow also expose a LiveData accessor. The rest are plain get/set values. Setters use
 * setValue, so they must run on the main thread.
 */
package com.jalrovik.uisdk.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalrovik.uisdk.view.VideoCell;

public class MeetingViewModel extends ViewModel {

    private final MutableLiveData<Integer> currentPageIndex = new MutableLiveData<>();

    private final MutableLiveData<Integer> layoutCount = new MutableLiveData<>();

    /**
     * Stores the VideoCell view itself, not an id; getFullVideoCell returns null until a cell is
     * set.
     */
    private final MutableLiveData<VideoCell> fullVideoCell = new MutableLiveData<>();

    private final MutableLiveData<Boolean> showSettingsPage = new MutableLiveData<>();

    private final MutableLiveData<Boolean> showFeedBackPage = new MutableLiveData<>();

    private final MutableLiveData<Boolean> pictureInPictureMode = new MutableLiveData<>();

    private final MutableLiveData<String> meetingNumber = new MutableLiveData<>();

    private final MutableLiveData<Boolean> meetingWaitMode = new MutableLiveData<>();

    private final MutableLiveData<Boolean> systemCalling = new MutableLiveData<>();

    private final MutableLiveData<Boolean> userSelfRecording = new MutableLiveData<>();

    //判断是否禁止录制
    private final MutableLiveData<Boolean> confRecordDisable = new MutableLiveData<>();

    public int getCurrentPageIndex() {
        // Defaults to 0 when unset, so the first page is assumed before any setCurrentPageIndex
        // call.
        return currentPageIndex.getValue() != null ? currentPageIndex.getValue() : 0;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex.setValue(currentPageIndex);
    }

    public int getLayoutCount() {
        // Returns 0 before setLayoutCount is called, so callers see an empty layout by default.
        return layoutCount.getValue() != null ? layoutCount.getValue() : 0;
    }

    public void setLayoutCount(int layoutCount) {
        this.layoutCount.setValue(layoutCount);
    }

    public void setFullVideoCell(VideoCell videoCell) {
        fullVideoCell.setValue(videoCell);
    }

    public VideoCell getFullVideoCell() {
        return fullVideoCell.getValue();
    }

    public void setShowSettingsPage(boolean isShowingDetailPage) {
        this.showSettingsPage.setValue(isShowingDetailPage);
    }

    /**
     * Returns false until setShowSettingsPage(true) is called; observers should use
     * getShowSettingsPageLiveData instead.
     */
    public boolean isShowingSettingPage() {
        return showSettingsPage.getValue() != null && showSettingsPage.getValue();
    }

    public LiveData<Boolean> getShowSettingsPageLiveData() {
        return showSettingsPage;
    }

    public void setShowFeedBackPage(boolean showFeedBackPage) {
        this.showFeedBackPage.setValue(showFeedBackPage);
    }

    public boolean isShowingFeedBackPage() {
        return showFeedBackPage.getValue() != null && showFeedBackPage.getValue();
    }

    public LiveData<Boolean> getShowFeedBackPageLiveData() {
        return showFeedBackPage;
    }

    /**
     * False when unset, so a new view model starts out of picture-in-picture mode.
     */
    public boolean isInPictureInPictureMode() {
        return pictureInPictureMode.getValue() != null && pictureInPictureMode.getValue();
    }
    public void setPictureInPictureMode(boolean inPictureInPictureMode) {
        this.pictureInPictureMode.setValue(inPictureInPictureMode);
    }

    public LiveData<Boolean> getPictureInPictureModeLiveData() {
        return pictureInPictureMode;
    }

    public void setMeetingNumber(String callNumber) {
        this.meetingNumber.setValue(callNumber);
    }

    /**
     * Returns null until setMeetingNumber is called; unlike the other getters, it has no default.
     */
    public String getMeetingNumber() {
        return this.meetingNumber.getValue();
    }

    public void setMeetingWaitMode(boolean waitMode) {
        this.meetingWaitMode.setValue(waitMode);
    }

    /**
     * Reads false until wait mode is set; getMeetingWaitModeLiveData lets views react when it
     * changes.
     */
    public boolean isMeetingWaitMode() {
        return meetingWaitMode.getValue() != null && meetingWaitMode.getValue();
    }
    public LiveData<Boolean> getMeetingWaitModeLiveData() {
        return meetingWaitMode;
    }

    public void setSystemCalling(boolean calling) {
        this.systemCalling.setValue(calling);
    }

    /**
     * An unset value reads as false, meaning no system call is in progress.
     */
    public boolean isInSystemCalling() {
        return systemCalling.getValue() != null && systemCalling.getValue();
    }

    public LiveData<Boolean> systemCallingLiveData() {
        return systemCalling;
    }


    /**
     * The two recording flags have no LiveData accessor, so changes to them can't be observed;
     * callers must read them when needed.
     */
    public boolean userSelfRecording() {
        return userSelfRecording.getValue() != null && userSelfRecording.getValue();
    }

    public void setUserSelfRecording(boolean recording) {
        this.userSelfRecording.setValue(recording);
    }

    /**
     * Returns false until setConfRecordDisable(true) is called, so recording counts as allowed by
     * default.
     */
    public boolean confRecordDisable() {
        return confRecordDisable.getValue() != null && confRecordDisable.getValue();
    }

    public void setConfRecordDisable(boolean isDisable) {
        this.confRecordDisable.setValue(isDisable);
    }
}
