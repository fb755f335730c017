/*
 * Builds a CustomLayout in mode "1+N" with immediate and forced update set; layout infos are
 * filled only when roster info and a layout builder are both present, by passing this policy to
 * the builder.
 */
package com.valvirex.module.call.layout;

import android.log.L;

import com.valvirex.sdk.otf.CustomLayout;

public class DefaultLayoutPolicy extends BaseLayoutPolicy{

    @Override
    public CustomLayout build() {

        CustomLayout customLayout = new CustomLayout();
        customLayout.setImmediate(true);
        customLayout.setForceUpdate(true);
        customLayout.setLayoutMode("1+N");

        if (this.rosterInfo != null && layoutBuilder != null) {
            // The content sender and active speaker ids are read here only for the log line.
            int contentPid = rosterInfo.getContentSenderPid();
            int activeSpeakerPid = rosterInfo.getActiveSpeakerPid();

            L.i("DefaultLayoutPolicy", ", lockLayoutId : " + lockLayoutId + ", contentPid : " + contentPid + ", activeSpeakerPid : " + activeSpeakerPid + ", confMgmtInfo : " + this.confMgmtInfo);

            customLayout.setLayoutInfos(layoutBuilder.compute(this));
        }

        return customLayout;
    }
}
