/*
 * Picks which call stream to show in picture-in-picture and switches the call activity into that
 * mode. getMiniCellVideoInfo resolves a stream through the priority rules in getActiveLayoutInfo
 * and falls back to the local stream. enterPictureInPictureMode sets a fixed aspect ratio based on
 * the stream's orientation. The mode switch happens only on API 26 (O) or later.
 */
package com.jalrovik.uisdk.view.picture;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Rational;

import com.valvirex.sdk.otf.VideoInfo;
import com.jalrovik.uisdk.XyCallActivity;
import com.jalrovik.uisdk.utils.TextUtils;

import java.util.List;

public class PictureInPictureManager {

    private final XyCallActivity callActivity;

    public PictureInPictureManager(XyCallActivity callActivity) {
        this.callActivity = callActivity;
    }

    public boolean isSupportPictureInPicture(Context context) {
        // Returns true only on API 26 or later and when the package manager reports the
        // picture-in-picture system feature.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public void enterPictureInPictureMode(VideoInfo activeVideoInfo) {
        if (activeVideoInfo == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
            Rational aspectRatio;
            // Only width strictly greater than height gives landscape 16:9; a square or 0x0 stream
            // falls to portrait 9:16.
            if (activeVideoInfo.getVideoWidth() > activeVideoInfo.getVideoHeight()) {
                aspectRatio = new Rational(16, 9);
            } else {
                aspectRatio = new Rational(9, 16);
            }

            builder.setAspectRatio(aspectRatio);
            callActivity.enterPictureInPictureMode(builder.build());
        }
    }

    public VideoInfo getMiniCellVideoInfo(List<VideoInfo> mRemoteVideoInfos, VideoInfo localVideoInfo,
                                          String chairmanUri, VideoInfo fullVideoInfo) {
        // A null full-screen stream maps to an empty id, and getActiveLayoutInfo skips its
        // full-screen matching step for an empty id.
        VideoInfo activeInfo = getActiveLayoutInfo(mRemoteVideoInfos, localVideoInfo, chairmanUri, fullVideoInfo == null ? "" : fullVideoInfo.getRemoteID());
        return activeInfo != null ? activeInfo : localVideoInfo;
    }

    /**
     * Tries each rule in order and returns the first hit: a content-share stream, the chairman's
     * id, the full-screen id (remote first, then local), the active speaker, and finally the first
     * list entry. A null or empty list returns null, so the caller falls back to the local stream.
     */
    public VideoInfo getActiveLayoutInfo(List<VideoInfo> remoteLayoutInfoList, VideoInfo localVideoInfo,
                                         String chairUri, String fullVideoUri) {
        if (remoteLayoutInfoList == null || remoteLayoutInfoList.size() == 0) return null;

        for (VideoInfo remoteVideoInformation : remoteLayoutInfoList) {
            if (remoteVideoInformation.isContent()) {
                return remoteVideoInformation;
            }
        }


        if (TextUtils.isNotEmpty(chairUri)) {
            for (VideoInfo layoutInfo : remoteLayoutInfoList) {
                if (chairUri.equals(layoutInfo.getRemoteID())) {
                    return layoutInfo;
                }
            }
        }

        if (TextUtils.isNotEmpty(fullVideoUri)) {
            for (VideoInfo layoutInfo : remoteLayoutInfoList) {
                if (fullVideoUri.equals(layoutInfo.getRemoteID())) {
                    return layoutInfo;
                }
            }

            // The local stream is checked only when no remote entry carries the full-screen id.
            if (fullVideoUri.equals(localVideoInfo.getRemoteID())) {
                return localVideoInfo;
            }
        }

        for (VideoInfo layoutInfo : remoteLayoutInfoList) {
            if (layoutInfo.isActiveSpeaker()) {
                return layoutInfo;
            }
        }

        // The list is non-empty here, so this returns the first entry; for example, with [A, B]
        // and no content, chairman, full-screen or speaker match, A is returned.
        return remoteLayoutInfoList.size() > 0 ? remoteLayoutInfoList.get(0) : null;
    }
}
