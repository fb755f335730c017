/*
 * Shows the waiting-room screen of a call: the dialed number, a reason message, mic and video
 * toggle buttons, and a hang-up button. The number and the toggle state come from the host
 * XyCallActivity's intent. The initial icons and the reason come from the fragment arguments. Each
 * toggle writes its flipped value back into that same intent as an extra, so the intent works as
 * state shared with anything else that reads it. Hang-up goes straight to the NemoSDK singleton.
 */
package com.jalrovik.uisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.WaitingRoomReason;
import com.jalrovik.uisdk.databinding.FragmentWaitingRoomBinding;

public class WaitingRoomFragment extends Fragment {
    private FragmentWaitingRoomBinding waitingRoomBinding;
    private XyCallActivity callActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an XyCallActivity; any other host makes this cast throw.
        this.callActivity = (XyCallActivity) context;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.callActivity = (XyCallActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is kept in a field so the click listeners and update helpers can change
        // icons after the view is created.
        waitingRoomBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_waiting_room, container, false);
        return waitingRoomBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = callActivity.getIntent();
        waitingRoomBinding.tvCallNumber.setText(intent.getStringExtra("number"));
        waitingRoomBinding.dropCall.setOnClickListener(v -> NemoSDK.getInstance().hangup());
        waitingRoomBinding.ibWaitingRoomMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra defaults to true when absent. So the first tap on a fresh intent
                // yields false and stores it, and the next tap reads false and stores true.
                boolean muteMic = !intent.getBooleanExtra("muteMic",true);
                intent.putExtra("muteMic", muteMic);
                updateMicState(muteMic);
            }
        });
        waitingRoomBinding.ibWaitingRoomVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean muteVideo = !intent.getBooleanExtra("muteVideo",true);
                intent.putExtra("muteVideo", muteVideo);
                updateVideoState(muteVideo);
            }
        });


        // Arguments must be set before the view is created. They give the starting icon state and
        // the waiting reason.
        Bundle bundle = getArguments();
        String reason = bundle.getString("reason");
        boolean muteAudio = bundle.getBoolean("muteAudio");
        boolean muteVideo = bundle.getBoolean("muteVideo");
        updateMicState(muteAudio);
        updateVideoState(muteVideo);
        // Any reason other than REASON_UN_START, including null, shows the generic waiting text.
        if (WaitingRoomReason.REASON_UN_START.equals(reason)) {
            waitingRoomBinding.tvWaitingReason.setText(R.string.str_waiting_room_reason_un_start);
        } else {
            waitingRoomBinding.tvWaitingReason.setText(R.string.str_waiting_room_reason_wait);
        }
    }

    /**
     * true selects the muted icon and false the normal one.
     */
    private void updateMicState(boolean muteMic) {
        waitingRoomBinding.ibWaitingRoomMic.setImageResource(
                muteMic ? R.drawable.ic_preview_audio_mute : R.drawable.ic_preview_audio);
    }

    private void updateVideoState(boolean muteVideo) {
        // Same rule as the mic: true shows the muted video icon.
        waitingRoomBinding.ibWaitingRoomVideo.setImageResource(
                muteVideo ? R.drawable.ic_preview_video_mute : R.drawable.ic_preview_video);
    }
}
