/*
 * Holds the effect panel's UI state in LiveData held by a ViewModel, so it outlives configuration
 * changes. The state covers the selected tab, the virtual-background index, the preview flag, the
 * hide flag, filter seekbar visibility and filter progress. The plain getters turn a never-set
 * value into 0 or false. The LiveData getters let views observe changes. Each setter uses
 * setValue, which LiveData requires to run on the main thread.
 */
package com.jalrovik.uisdk.effect;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class EffectViewModel extends ViewModel {
    private final MutableLiveData<Integer> effectTabIndex = new MutableLiveData<Integer>();

    private final MutableLiveData<Integer> virtualBgIndex = new MutableLiveData<Integer>();
    private final MutableLiveData<Boolean> virtualAndBeautyEffectPreview = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> hideEffectLiveData = new MutableLiveData<>();

    private final MutableLiveData<Boolean> showFilterSeekbarLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> filterProgress = new MutableLiveData<>();
    /**
     * Reads as 0 until setEffectTabIndex is first called; virtualBgIndex and filterProgress follow
     * the same rule.
     */
    public int getEffectTabIndex() {
        return effectTabIndex.getValue() == null ? 0 : effectTabIndex.getValue();
    }

    public void setEffectTabIndex(int index) {
        effectTabIndex.setValue(index);
    }

    public int getVirtualBgIndex() {
        return virtualBgIndex.getValue() == null ? 0 : virtualBgIndex.getValue();
    }
    public void setVirtualBgIndex(int index) {
        virtualBgIndex.setValue(index);
    }

    /**
     * A null value (never set) counts as not previewing.
     */
    public boolean isVirtualAndBeautyEffectPreview() {
        return virtualAndBeautyEffectPreview.getValue() != null && virtualAndBeautyEffectPreview.getValue();
    }

    public LiveData<Boolean> virtualAndBeautyEffectPreviewLiveData() {
        return virtualAndBeautyEffectPreview;
    }

    public void setVirtualAndBeautyEffectPreview(boolean isPreviewing) {
        virtualAndBeautyEffectPreview.setValue(isPreviewing);
    }

    /*隐藏特效*/
    public void setHideEffect(boolean hideEffect) {
        hideEffectLiveData.setValue(hideEffect);
    }

    /**
     * False until setHideEffect has been called with true.
     */
    public boolean isHideEffect() {
        return hideEffectLiveData.getValue() != null && hideEffectLiveData.getValue();
    }

    public LiveData<Boolean> getHideEffectLiveData() {
        return hideEffectLiveData;
    }


    /**
     * Visibility is exposed only as LiveData; there is no plain getter, so readers must observe
     * it.
     */
    public void setShowFilterSeekbar(boolean show) {
        showFilterSeekbarLiveData.setValue(show);
    }

    public LiveData<Boolean> getShowFilterSeekBarLiveData() {
        return showFilterSeekbarLiveData;
    }

    public int getFilterProgress() {
        return filterProgress.getValue() == null ? 0 : filterProgress.getValue();
    }

    public void setFilterProgress(int progress) {
        filterProgress.setValue(progress);
    }
    /**
     * Same LiveData that setFilterProgress writes, so observers see each progress update.
     */
    public LiveData<Integer> getFilterProgressLiveData(){
        return filterProgress;
    }

}
