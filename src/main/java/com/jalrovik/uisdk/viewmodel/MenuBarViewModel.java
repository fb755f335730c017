/*
 * Holds the on/off flags for a menu bar, its toolbar and two dialogs, each in its own LiveData
 * holder inside a ViewModel, so the state outlives configuration changes and each view observes
 * only the flags it draws. Most flags follow one pattern: a setter writes the private
 * MutableLiveData, an accessor hands the same holder out typed as read-only LiveData, and many add
 * a boolean reader for one-off checks. No holder gets an initial value, so every boolean reader
 * turns the unset null into false. All writes use setValue, so callers must be on the main thread.
 */
package com.jalrovik.uisdk.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalrovik.uisdk.bean.HandUpState;

public class MenuBarViewModel extends ViewModel {
    /**
     * Created without a value, so getValue() stays null and observers receive no callback until
     * the first setter call.
     */
    private final MutableLiveData<Boolean> screenButtonEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> screenSharing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> imageSharing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> imageButtonEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> imageButtonVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> whiteBoardButtonEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> whiteBoardSharing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> keyBoardButtonEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> pipButtonEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> pipOpening = new MutableLiveData<>();
    private final MutableLiveData<Boolean> faceInfoOpening = new MutableLiveData<>();
    private final MutableLiveData<Boolean> faceInfoVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> recordButtonEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> recording = new MutableLiveData<>();
    private final MutableLiveData<Boolean> audioOnlyButtonEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> audioOnlyMode = new MutableLiveData<>();
    private final MutableLiveData<Boolean> annotation = new MutableLiveData<>();
    private final MutableLiveData<Boolean> annotationButtonEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> annotationButtonVisible = new MutableLiveData<>();
    /**
     * Unlike whiteBoardSharing, this flag has no LiveData accessor, so it can only be polled
     * through isMineWhiteBoardSharing and no view can observe its changes.
     */
    private final MutableLiveData<Boolean> mineWhiteBoardSharing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> enableVisibleFecc = new MutableLiveData<>();
    private final MutableLiveData<Boolean> feccDisable = new MutableLiveData<>();
    /**
     * Written by audioStartGranted and watched through audioStartLiveData; no boolean reader
     * exists, so its null-before-set state reaches observers only as no callback at all.
     */
    private final MutableLiveData<Boolean> audioGranted = new MutableLiveData<>();
    private final MutableLiveData<Boolean> audioState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> videoState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> speakerState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> specialEffectsBtVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> toolbarVisible = new MutableLiveData<>();
    /**
     * Holds an object rather than a flag, so it has no null-to-false reader and may carry null,
     * either before the first set or when null is passed to setHandUpState.
     */
    private final MutableLiveData<HandUpState> handUpState = new MutableLiveData<>();

    /**
     * The two dialog flags let the screen know whether the "more" and "share" dialogs are up, for
     * example to restore them after recreation.
     */
    private final MutableLiveData<Boolean> callMoreDialogShowing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> callShareDialogShowing = new MutableLiveData<>();

    /**
     * Returns the same holder as the field but typed as LiveData, so observers can read and watch
     * it yet cannot call setValue themselves.
     */
    public LiveData<Boolean> screenBtnEnabledLiveData() {
        return screenButtonEnabled;
    }

    /**
     * setValue notifies active observers even when the new value equals the current one, so
     * calling this twice with true runs observer code twice.
     */
    public void setScreenButtonEnabled(boolean enabled) {
        screenButtonEnabled.setValue(enabled);
    }

    public LiveData<Boolean> screenSharingLiveData() {
        return screenSharing;
    }

    public void setScreenSharing(boolean sharing) {
        screenSharing.setValue(sharing);
    }

    public boolean isScreenSharing() {
        // The null check makes the unset state read as false; for example, before any
        // setScreenSharing call this returns false, and after setScreenSharing(true) it returns
        // true until false is set.
        return screenSharing.getValue() != null && screenSharing.getValue();
    }

    public LiveData<Boolean> imgSharingLiveData() {
        return imageSharing;
    }

    public void setImageSharing(boolean sharing) {
        imageSharing.setValue(sharing);
    }

    public boolean isImageSharing() {
        return imageSharing.getValue() != null && imageSharing.getValue();
    }

    public LiveData<Boolean> imageBtnEnabledLiveData() {
        return imageButtonEnabled;
    }

    public void setImageButtonEnabled(boolean enabled) {
        imageButtonEnabled.setValue(enabled);
    }

    public LiveData<Boolean> imageBtnVisibleLiveData() {
        return imageButtonVisible;
    }

    public void setShareImageButtonVisible(boolean visible) {
        imageButtonVisible.setValue(visible);
    }

    public LiveData<Boolean> whiteBoardBtnEnabledLiveData() {
        return whiteBoardButtonEnabled;
    }

    public void setWhiteBoardButtonEnabled(boolean enabled) {
        whiteBoardButtonEnabled.setValue(enabled);
    }

    public LiveData<Boolean> whiteBoardSharingLiveData() {
        return whiteBoardSharing;
    }

    public void setWhiteBoardSharing(boolean sharing) {
        whiteBoardSharing.setValue(sharing);
    }

    public boolean isWhiteBoardSharing() {
        return whiteBoardSharing.getValue() != null && whiteBoardSharing.getValue();
    }

    public LiveData<Boolean> keyBoardBtnEnabledLiveData() {
        return keyBoardButtonEnabled;
    }

    public void setKeyBoardButtonEnabled(boolean enabled) {
        keyBoardButtonEnabled.setValue(enabled);
    }

    /**
     * Enabled state of the button is kept apart from pipOpening, so a view can grey the button out
     * without changing whether the mode is on.
     */
    public LiveData<Boolean> pipBtnEnabledLiveData() {
        return pipButtonEnabled;
    }

    public void setPipButtonEnabled(boolean enabled) {
        pipButtonEnabled.setValue(enabled);
    }

    public void setPipOpening(boolean opening) {
        pipOpening.setValue(opening);
    }

    public LiveData<Boolean> pipOpeningLiveData() {
        return pipOpening;
    }

    public boolean isPipOpening() {
        return pipOpening.getValue() != null && pipOpening.getValue();
    }

    /**
     * Stores into faceInfoOpening, which isFaceInfoOpening and faceInfoOpeningLiveData read;
     * faceInfoVisible is a separate flag set by setFaceInfoVisible.
     */
    public void setFaceInfo(boolean faceInfoOpen) {
        faceInfoOpening.setValue(faceInfoOpen);
    }

    public LiveData<Boolean> faceInfoOpeningLiveData() {
        return faceInfoOpening;
    }

    public boolean isFaceInfoOpening() {
        return faceInfoOpening.getValue() != null && faceInfoOpening.getValue();
    }

    public void setFaceInfoVisible(boolean visible) {
        faceInfoVisible.setValue(visible);
    }

    public LiveData<Boolean> faceInfoVisibleLiveData() {
        return faceInfoVisible;
    }

    public LiveData<Boolean> recordBtnEnabledLiveData() {
        return recordButtonEnabled;
    }

    public void setRecordButtonEnabled(boolean enabled) {
        recordButtonEnabled.setValue(enabled);
    }

    public void setRecording(boolean isRecording) {
        recording.setValue(isRecording);
    }

    public LiveData<Boolean> recordingLiveData() {
        return recording;
    }

    public boolean isRecording() {
        return recording.getValue() != null && recording.getValue();
    }

    public LiveData<Boolean> audioOnlyBtnEnabledLiveData() {
        return audioOnlyButtonEnabled;
    }

    public void setAudioOnlyButtonEnabled(boolean enabled) {
        audioOnlyButtonEnabled.setValue(enabled);
    }

    /**
     * Reads the holder once into a local and then tests it, giving the same null-as-false result
     * as the other readers.
     */
    public boolean audioOnlyBtnEnabled() {
        Boolean value = audioOnlyButtonEnabled.getValue();
        return (value != null && value);
    }

    public void setAudioOnlyMode(boolean audioOnly) {
        audioOnlyMode.setValue(audioOnly);
    }

    public LiveData<Boolean> audioOnlyLiveData() {
        return audioOnlyMode;
    }

    public boolean isAudioOnlyMode() {
        return audioOnlyMode.getValue() != null && audioOnlyMode.getValue();
    }

    /**
     * The annotation state, its button's enabled flag and its button's visibility are three
     * independent holders; setting one does not change the others.
     */
    public void setAnnotation(boolean status) {
        annotation.setValue(status);
    }

    public LiveData<Boolean> annotationLiveData() {
        return annotation;
    }

    public boolean isAnnotation() {
        return annotation.getValue() != null && annotation.getValue();
    }

    public LiveData<Boolean> annotationBtnEnabledLiveData() {
        return annotationButtonEnabled;
    }

    public boolean isAnnotationBtnEnabled() {
        return annotationButtonEnabled.getValue() != null && annotationButtonEnabled.getValue();
    }

    public void setAnnotationButtonEnabled(boolean enabled) {
        annotationButtonEnabled.setValue(enabled);
    }

    public LiveData<Boolean> annotationButtonVisibleLiveData() {
        return annotationButtonVisible;
    }

    public void setAnnotationButtonVisible(boolean visible) {
        annotationButtonVisible.setValue(visible);
    }

    public boolean isMineWhiteBoardSharing() {
        return mineWhiteBoardSharing.getValue() != null && mineWhiteBoardSharing.getValue();
    }

    public void setMineWhiteBoardSharing(boolean sharing) {
        mineWhiteBoardSharing.setValue(sharing);
    }

    /**
     * Backs both feccEnableVisible and feccEnableVisibleLiveData; feccDisable below is a separate
     * holder, so visibility and disabled state are tracked independently.
     */
    public void setFeccEnableVisible(boolean visible) {
        enableVisibleFecc.setValue(visible);
    }

    /**
     * Same null-as-false rule as the is-prefixed readers despite the different name.
     */
    public boolean feccEnableVisible() {
        return enableVisibleFecc.getValue() != null && enableVisibleFecc.getValue();
    }

    public LiveData<Boolean> feccEnableVisibleLiveData() {
        return enableVisibleFecc;
    }

    public void setFeccDisable(boolean disable) {
        feccDisable.setValue(disable);
    }

    public boolean feccDisable() {
        return feccDisable.getValue() != null && feccDisable.getValue();
    }

    public LiveData<Boolean> feccDisableLiveData() {
        return feccDisable;
    }

    /**
     * Stores the given flag into audioGranted, which observers read through audioStartLiveData;
     * the setter and accessor names differ from the field name.
     */
    public void audioStartGranted(boolean isaudioGranted) {
        audioGranted.setValue(isaudioGranted);
    }

    public LiveData<Boolean> audioStartLiveData() {
        return audioGranted;
    }

    /**
     * Returns true when the last setMuteAudioState call passed true, and false both after false
     * and before any call.
     */
    public boolean getMuteAudioState() {
        return audioState.getValue() != null && audioState.getValue();
    }

    public LiveData<Boolean> muteAudioStateLiveData() {
        return audioState;
    }

    public void setMuteAudioState(boolean mute) {
        audioState.setValue(mute);
    }

    /**
     * Follows the same rule as getMuteAudioState for the video holder: true only after
     * setMuteVideoState(true).
     */
    public boolean getMuteVideoState() {
        return videoState.getValue() != null && videoState.getValue();
    }

    public void setMuteVideoState(boolean mute) {
        videoState.setValue(mute);
    }

    public LiveData<Boolean> muteVideoStateLiveData() {
        return videoState;
    }

    /**
     * Returns true only after setMuteSpeakerState(true); an unset speaker flag reads as not muted.
     */
    public boolean getMuteSpeakerState() {
        return speakerState.getValue() != null && speakerState.getValue();
    }

    public LiveData<Boolean> muteSpeakerStateLiveData() {
        return speakerState;
    }

    public void setMuteSpeakerState(boolean mute) {
        speakerState.setValue(mute);
    }

    /**
     * Exposes specialEffectsBtVisible; the matching setter is setSpecialEffectsBtVisible and the
     * poll method is isSpecialEffectsVisible.
     */
    public LiveData<Boolean> specialEffectsVisibleLiveData() {
        return specialEffectsBtVisible;
    }

    public boolean isSpecialEffectsVisible() {
        return specialEffectsBtVisible.getValue() != null && specialEffectsBtVisible.getValue();
    }

    public void setSpecialEffectsBtVisible(boolean visible) {
        specialEffectsBtVisible.setValue(visible);
    }

    /**
     * Hands out the toolbarVisible holder, so observers of this accessor receive the visibility
     * flag set by setToolbarVisible.
     */
    public LiveData<Boolean> updateToolbarLiveData() {
        return toolbarVisible;
    }

    public boolean isToolbarVisible() {
        return this.toolbarVisible.getValue() != null && toolbarVisible.getValue();
    }

    public void setToolbarVisible(boolean visible) {
        this.toolbarVisible.setValue(visible);
    }

    public LiveData<HandUpState> handUpStateLiveData() {
        return handUpState;
    }

    /**
     * Passes the state object through as is; observers of handUpStateLiveData receive this same
     * reference, including null.
     */
    public void setHandUpState(HandUpState state) {
        handUpState.setValue(state);
    }

    public LiveData<Boolean> callMoreDialogShowingLiveData() {
        return callMoreDialogShowing;
    }

    public void setCallMoreDialogShowing(boolean showing) {
        callMoreDialogShowing.setValue(showing);
    }

    /**
     * Returns false until setCallMoreDialogShowing(true) is called, so a fresh ViewModel reports
     * the dialog as not showing.
     */
    public boolean isCallMoreDialogShowing() {
        return callMoreDialogShowing.getValue() != null && callMoreDialogShowing.getValue();
    }

    public LiveData<Boolean> callShareDialogShowingLiveData() {
        return callShareDialogShowing;
    }

    public void setCallShareDialogShowing(boolean showing) {
        callShareDialogShowing.setValue(showing);
    }

    /**
     * Same rule for the share dialog: an unset flag reads as not showing, and only
     * setCallShareDialogShowing(true) makes this return true.
     */
    public boolean isCallShareDialogShowing() {
        return callShareDialogShowing.getValue() != null && callShareDialogShowing.getValue();
    }

}
