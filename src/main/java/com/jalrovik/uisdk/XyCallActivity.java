package com.jalrovik.uisdk;

import android.log.L;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.sdk.otf.OpenGLTextureView;
import com.valvirex.sdk.otf.SimpleNemoSDkListener;
import com.valvirex.sdk.otf.VideoInfo;

import java.util.List;

/**
 * The call screen, started by the app after a successful join with the extras "number",
 * "muteMic" and "muteVideo". It shows the meeting number and the call's video, and closes when the
 * call ends.
 */
public class XyCallActivity extends AppCompatActivity {
    private static final String TAG = "XyCallActivity";
    private static final long RENDER_INTERVAL = 62;

    private OpenGLTextureView videoView;
    private String sourceId;

    private final Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            videoView.requestRender();
            videoView.postDelayed(this, RENDER_INTERVAL);
        }
    };

    private final NemoSDKListener nemoSDKListener = new SimpleNemoSDkListener() {
        @Override
        public void onCallStateChange(NemoSDKListener.CallState state, String reason) {
            L.i(TAG, "onCallStateChange " + state + " reason " + reason);
            if (state == NemoSDKListener.CallState.DISCONNECTED) {
                runOnUiThread(() -> finish());
            }
        }

        @Override
        public void onVideoDataSourceChange(List<VideoInfo> videoSourceList, boolean auto) {
            VideoInfo shown = pickVideo(videoSourceList);
            runOnUiThread(() -> showVideo(shown == null ? null : shown.getRemoteID()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy_call);
        videoView = findViewById(R.id.call_video_view);
        TextView numberView = findViewById(R.id.call_number_tv);
        numberView.setText(getIntent().getStringExtra("number"));
        findViewById(R.id.call_hangup_tv).setOnClickListener(v -> {
            NemoSDK.getInstance().hangup();
            finish();
        });

        NemoSDK nemoSDK = NemoSDK.getInstance();
        nemoSDK.setNemoSDKListener(nemoSDKListener);
        nemoSDK.enableMic(getIntent().getBooleanExtra("muteMic", false), false);
        nemoSDK.disableCamera(getIntent().getBooleanExtra("muteVideo", false));
        videoView.post(renderRunnable);
    }

    /** The content share first, then the active speaker, then the first video that isn't audio only. */
    private static VideoInfo pickVideo(List<VideoInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (VideoInfo info : list) {
            if (info.isContent()) {
                return info;
            }
        }
        VideoInfo first = null;
        for (VideoInfo info : list) {
            if (info.isAudioOnly()) {
                continue;
            }
            if (info.isActiveSpeaker()) {
                return info;
            }
            if (first == null) {
                first = info;
            }
        }
        return first;
    }

    private void showVideo(String id) {
        if (id == null || id.equals(sourceId)) {
            return;
        }
        sourceId = id;
        videoView.setSourceID(id);
    }

    @Override
    protected void onDestroy() {
        videoView.removeCallbacks(renderRunnable);
        super.onDestroy();
    }
}
