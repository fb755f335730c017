/*
 * Runs the meeting screen. One SDK listener receives the engine's callbacks; each one hands its
 * view work to the UI thread, where it updates view models and views. Toolbar taps and the menus'
 * numbered action codes become NemoSDK calls. Several pieces of state are shared across these
 * paths: the latest video list and its cells, the remote id chosen for the full cell, the content
 * type this side shares (sharingContent), whether the far side shares (farContent), and whether
 * annotation is on. onCreate assigns every view and view model before it registers the listener,
 * because the callbacks use them. A render runnable reposts itself to redraw all cells until
 * onDestroy removes it.
 */
package com.jalrovik.uisdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.MediaProjectionManager;
import android.log.L;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrovik.uisdk.annotation.IndicateAdapter;
import com.jalrovik.uisdk.annotation.ShareImageView;
import com.jalrovik.uisdk.bean.HandUpState;
import com.jalrovik.uisdk.danmaku.DanmakuCommand;
import com.jalrovik.uisdk.danmaku.DanmakuView;
import com.jalrovik.uisdk.dialog.RecordLeaveDialog;
import com.jalrovik.uisdk.effect.EffectUtils;
import com.jalrovik.uisdk.effect.EffectViewModel;
import com.jalrovik.uisdk.effect.SpecialEffectsFragment;
import com.jalrovik.uisdk.face.FaceAiSettingDialog;
import com.jalrovik.uisdk.face.FaceView;
import com.jalrovik.uisdk.face.FaceViewFactory;
import com.jalrovik.uisdk.face.FaceViewModel;
import com.jalrovik.uisdk.menu.CallMoreDialog;
import com.jalrovik.uisdk.menu.CallShareDialog;
import com.jalrovik.uisdk.menu.MeetingMenuActionListener;
import com.jalrovik.uisdk.share.imageselector.ImageParams;
import com.jalrovik.uisdk.reminder.DanmuInfo;
import com.jalrovik.uisdk.reminder.RemiderDanmuView;
import com.jalrovik.uisdk.share.imageselector.MultipleImageChooserForShareImgActivity;
import com.jalrovik.uisdk.share.screen.RecordService;
import com.jalrovik.uisdk.share.screen.ScreenShareFloatWindowManager;
import com.jalrovik.uisdk.share.whiteboard.view.WhiteBoardCell;
import com.jalrovik.uisdk.utils.SizeConvert;
import com.jalrovik.uisdk.utils.XYPermissionUtils;
import com.jalrovik.uisdk.view.ConfAnswerView;
import com.jalrovik.uisdk.view.FeedBackFragment;
import com.jalrovik.uisdk.view.StringMatrixView;
import com.jalrovik.uisdk.view.VideoCell;
import com.jalrovik.uisdk.view.floatmic.FloatMicView;
import com.jalrovik.uisdk.view.picture.PictureCellView;
import com.jalrovik.uisdk.view.picture.PictureInPictureManager;
import com.jalrovik.uisdk.viewmodel.ConfMgmtViewModel;
import com.jalrovik.uisdk.viewmodel.ConfVoteViewModel;
import com.jalrovik.uisdk.viewmodel.MeetingViewModel;
import com.jalrovik.uisdk.viewmodel.MenuBarViewModel;
import com.jalrovik.uisdk.vote.VoteEntity;
import com.valvirex.module.call.data.CallSession;
import com.valvirex.module.call.data.FECCCommand;
import com.valvirex.sdk.model.AICaptionInfo;
import com.valvirex.sdk.model.AIParam;
import com.valvirex.sdk.model.BaseMessage;
import com.valvirex.sdk.model.ConfMgmtState;
import com.valvirex.sdk.model.ConfRecordState;
import com.valvirex.sdk.model.FacePosition;
import com.valvirex.sdk.model.InOutMeetingInfo;
import com.valvirex.sdk.model.LineMessage;
import com.valvirex.sdk.model.PublishStartResponse;
import com.valvirex.sdk.model.ReceiptMessage;
import com.valvirex.sdk.model.VoteStartResponse;
import com.valvirex.sdk.model.VoteStopResponse;
import com.valvirex.sdk.otf.ConfMuteQuery;
import com.valvirex.sdk.otf.ContentType;
import com.valvirex.sdk.otf.NemoDualState;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.sdk.otf.RecordingState;
import com.valvirex.sdk.otf.RosterWrapper;
import com.valvirex.sdk.otf.SimpleNemoSDkListener;
import com.valvirex.sdk.otf.Speaker;
import com.valvirex.sdk.otf.VideoInfo;
import com.valvirex.sdk.otf.WaitingRoomReason;
import com.valvirex.util.JsonUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The call screen, started by the app after a successful join with the extras "number",
 * "muteMic" and "muteVideo". It is the hub of the meeting screen: it shows one VideoCell per
 * video of the engine's layout and a toolbar, opens the Share and More menus, and turns the
 * action codes of the package's menus and views into NemoSDK calls. What it shows comes from the
 * SDK's answers; it closes when the call ends.
 */
public class XyCallActivity extends AppCompatActivity implements MeetingMenuActionListener {
    private static final String TAG = "XyCallActivity";
    /**
     * Delay between render passes in milliseconds. 62 ms gives about 16 passes per second (1000 /
     * 62 ≈ 16.1).
     */
    private static final long RENDER_INTERVAL = 62;
    /**
     * The statistics page refreshes once a second while it is shown.
     */
    private static final long STATISTICS_INTERVAL = 1000;
    /**
     * Request code that onActivityResult matches for the answer to the screen-capture permission
     * screen.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 41;

    private MenuBarViewModel menuBarViewModel;
    private MeetingViewModel meetingViewModel;
    private ConfMgmtViewModel confMgmtViewModel;
    private ConfVoteViewModel confVoteViewModel;
    private FrameLayout fullCellLayout;
    private LinearLayout smallCellLayout;
    /**
     * Cells of the current layout, rebuilt by showCells. The render loop, speaker framing, FECC,
     * face overlay and cellsAt all iterate this list.
     */
    private final List<VideoCell> videoCells = new ArrayList<>();
    /**
     * The last list from the engine. It is kept so that a tap on a small cell can rebuild the
     * layout without waiting for a new callback.
     */
    private List<VideoInfo> videoInfos = new ArrayList<>();
    /**
     * Remote id of the video in the full cell. It carries over to later layouts as long as that id
     * is still in the list.
     */
    private String fullRemoteId;
    private View toolbar;
    private View feccBar;
    private FloatMicView floatMicView;
    private PictureInPictureManager pictureInPictureManager;
    private PictureCellView pictureCellView;
    private VideoInfo pictureVideoInfo;
    /**
     * Describes the local preview for the picture-in-picture choice. Its id and 1280x720 size are
     * set in onCreate.
     */
    private final VideoInfo localVideoInfo = new VideoInfo();
    /**
     * Set before hanging up, so that close ignores the disconnect or kick callbacks that follow
     * this side's own hangup.
     */
    private boolean leaving;
    private View settingsPage;
    private StringMatrixView statisticsView;
    private FeedBackFragment feedBackFragment;
    private ConfAnswerView confAnswerView;

    /**
     * Reposts itself on the settings page view. The observer in initSettings removes it before
     * every show or hide, so only one chain of refreshes runs at a time.
     */
    private final Runnable statisticsRunnable = new Runnable() {
        @Override
        public void run() {
            showStatistics();
            settingsPage.postDelayed(this, STATISTICS_INTERVAL);
        }
    };
    private RemiderDanmuView reminderView;
    private DanmakuView danmakuView;
    private TextView networkLevelView;
    /**
     * The last speaker set. It is applied again to the new cells each time showCells rebuilds
     * them.
     */
    private Set<Integer> speakerIds = Collections.emptySet();
    private final Gson gson = new Gson();
    private final PhoneStateManager phoneStateManager = new PhoneStateManager();
    private final VolumeStateManager volumeStateManager = new VolumeStateManager();
    /**
     * The mic's mute state when a phone call started, restored when that call ends.
     */
    private boolean micMutedBeforePhoneCall;
    private EffectViewModel effectViewModel;
    private SpecialEffectsFragment effectsFragment;
    private FaceViewModel faceViewModel;
    private FrameLayout faceLayer;
    /**
     * Face results keyed by participant id. A newer result for the same participant replaces the
     * older one, and insertion order is kept for drawing.
     */
    private final Map<Long, AIParam> faces = new LinkedHashMap<>();
    /**
     * Snapshot of cellsAt from the last face drawing. The layout listener compares it with the
     * current snapshot and redraws only when a cell has moved.
     */
    private String facesAt = "";
    private WhiteBoardCell whiteBoardCell;
    private ShareImageView shareImageView;
    private GridView shareIndicator;
    private IndicateAdapter indicateAdapter;
    private View shareStopView;
    /** The ContentType this side shares (asked for or running), or -1. */
    private int sharingContent = -1;
    /** The far side shares content; annotation over it is on. */
    private boolean farContent;
    /**
     * Whether annotation over the far side's share is on; annotateContent sets it, and
     * onBoardLines and showContentState read it.
     */
    private boolean annotating;

    /**
     * Asks every current cell to render, then reposts itself on the full cell layout. onCreate
     * starts it and onDestroy removes it.
     */
    private final Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            for (VideoCell cell : videoCells) {
                cell.requestRender();
            }
            fullCellLayout.postDelayed(this, RENDER_INTERVAL);
        }
    };

    /**
     * Callbacks that change views or view models do so inside runOnUiThread, so those objects are
     * only touched on the main thread. Parsing and reading values happen on the callback's own
     * thread.
     */
    private final NemoSDKListener nemoSDKListener = new SimpleNemoSDkListener() {
        @Override
        public void onCallStateChange(NemoSDKListener.CallState state, String reason) {
            L.i(TAG, "onCallStateChange " + state + " reason " + reason);
            if (state == NemoSDKListener.CallState.DISCONNECTED) {
                // close returns early after this side hung up, so only an end from the far side or
                // the engine shows the reason.
                runOnUiThread(() -> close(getString(R.string.call_ended, reason)));
            } else if (state == NemoSDKListener.CallState.CONNECTED) {
                // Read on the callback's thread and captured by the UI lambda.
                boolean audioOnly = NemoSDK.getInstance().isAudioOnlyCall();
                runOnUiThread(() -> menuBarViewModel.setAudioOnlyMode(audioOnly));
                // A connected state can still carry a waiting-room reason; showWaitingRoom adds or
                // removes the cover based on it.
                runOnUiThread(() -> showWaitingRoom(reason));
            }
        }

        @Override
        public void onVideoDataSourceChange(List<VideoInfo> videoSourceList, boolean auto) {
            runOnUiThread(() -> showCells(videoSourceList));
        }

        @Override
        public void onRecordStatusNotification(ConfRecordState confRecordState) {
            runOnUiThread(() -> showRecordState(confRecordState));
        }

        /** The SDK's mute result: the media type (video under the video query's name) and "true" when muted. */
        @Override
        public void onMeetingMuteQuery(String mediaType, String valueStr) {
            // Any valueStr other than "true" (case ignored) counts as unmuted, because that is how
            // Boolean.parseBoolean behaves; null gives false.
            boolean mute = Boolean.parseBoolean(valueStr);
            runOnUiThread(() -> {
                // Every media type other than the video query updates the mic state.
                if (ConfMuteQuery.VIDEO_MUTE_QUERY.equals(mediaType)) {
                    menuBarViewModel.setMuteVideoState(mute);
                } else {
                    menuBarViewModel.setMuteAudioState(mute);
                }
            });
        }

        /** The host's mute closes the mic as the mic button does; the SDK's answer shows it. */
        @Override
        public void onConfMgmtStateChanged(ConfMgmtState confOperatorBean) {
            runOnUiThread(() -> {
                // Updates the host's unmute lock, which also clears a raised hand when the lock
                // lifts, before a forced mute is applied.
                setMuteDisabled(confOperatorBean.muteIsDisabled);
                if ("mute".equals(confOperatorBean.operation)) {
                    switchMic(true);
                }
            });
        }

        @Override
        public void onMeetingHostChanged(String account, boolean result) {
            runOnUiThread(() -> confMgmtViewModel.setMeetingHost(result));
        }

        @Override
        public void onMeetingLocked(String roomNumber, boolean locked) {
            runOnUiThread(() -> Toast.makeText(XyCallActivity.this, getString(locked ? R.string.call_meeting_locked
                    : R.string.call_meeting_unlocked, roomNumber), Toast.LENGTH_SHORT).show());
        }

        @Override
        public void onInOutReminder(List<InOutMeetingInfo> inOutMeetingInfos) {
            runOnUiThread(() -> showReminders(inOutMeetingInfos));
        }

        /** content is the meeting's danmaku command (JSON). */
        @Override
        public void onCaptionNotification(String messageId, String name, String v2, String pic, String language,
                String caption, String status, String content, String timestamp) {
            // Parsed on the callback's thread; only the display goes to the UI thread.
            DanmakuCommand command = gson.fromJson(content, DanmakuCommand.class);
            runOnUiThread(() -> danmakuView.show(command));
        }

        @Override
        public void onAiCaption(AICaptionInfo info) {
            // Wraps the AI caption in the same command shape as meeting danmaku, shown at the
            // bottom as "speaker: text".
            JsonObject command = new JsonObject();
            command.addProperty("content", info.getSpeaker() + ": " + info.getText());
            command.addProperty("location", "bottom");
            DanmakuCommand caption = gson.fromJson(command, DanmakuCommand.class);
            runOnUiThread(() -> danmakuView.show(caption));
        }

        @Override
        public void onRosterChange(RosterWrapper rosterInfo) {
            // The roster names one active speaker, so the set holds just that id.
            Set<Integer> ids = Collections.singleton(rosterInfo.getRosterInfo().getActiveSpeakerPid());
            runOnUiThread(() -> showSpeakers(ids));
        }

        @Override
        public void onSpeakerChanged(List<Speaker> speakers) {
            // Every reported speaker is framed. An empty list frames no cell.
            Set<Integer> ids = new HashSet<>();
            for (Speaker speaker : speakers) {
                ids.add(speaker.getParticipantId());
            }
            runOnUiThread(() -> showSpeakers(ids));
        }

        @Override
        public void onNetworkIndicatorLevel(int level) {
            runOnUiThread(() -> networkLevelView.setText(getString(R.string.call_network_level, level)));
        }

        @Override
        public void onKickOut(int kickType, int reason) {
            // Only the reason goes into the message; kickType is not used.
            runOnUiThread(() -> close(getString(R.string.call_kicked_out, reason)));
        }

        /** The meeting's notices: a vote (answer, evaluation) starts, ends, or its results are published. */
        @Override
        public void onIMNotification(int participantId, String toCaller, String message) {
            runOnUiThread(() -> onVoteNotice(toCaller, message));
        }

        /** The faces the engine found in a participant's video (none when hasFace is false). */
        @Override
        public void onAiFace(AIParam info, boolean hasFace) {
            runOnUiThread(() -> {
                if (hasFace) {
                    // Keyed by participant id, so each participant keeps only its latest face
                    // result.
                    faces.put(info.getParticipantId(), info);
                } else {
                    faces.remove(info.getParticipantId());
                }
                showFaces();
            });
        }

        @Override
        public void onDualStreamStateChange(NemoDualState state, String source, int contentType) {
            runOnUiThread(() -> showContentState(state, contentType));
        }

        @Override
        public void onWhiteboardStart() {
            runOnUiThread(() -> onBoardOpened());
        }

        @Override
        public void onWhiteboardStop() {
            runOnUiThread(() -> onBoardClosed());
        }

        // Single board messages and batches of lines take different paths: onBoardMessage and
        // onBoardLines.
        @Override
        public void onWhiteboardMessage(String message) {
            runOnUiThread(() -> onBoardMessage(message));
        }

        @Override
        public void onWhiteboardMessages(ArrayList<String> messages) {
            runOnUiThread(() -> onBoardLines(messages));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy_call);
        // View models are obtained with an application-aware factory and scoped to this activity.
        ViewModelProvider provider = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication()));
        menuBarViewModel = provider.get(MenuBarViewModel.class);
        meetingViewModel = provider.get(MeetingViewModel.class);
        confMgmtViewModel = provider.get(ConfMgmtViewModel.class);
        confVoteViewModel = provider.get(ConfVoteViewModel.class);
        effectViewModel = provider.get(EffectViewModel.class);
        faceViewModel = provider.get(FaceViewModel.class);
        // Stored first, because the number view below and the record actions read it back from the
        // view model.
        meetingViewModel.setMeetingNumber(getIntent().getStringExtra("number"));

        fullCellLayout = findViewById(R.id.call_full_cell);
        smallCellLayout = findViewById(R.id.call_small_cells);
        TextView numberView = findViewById(R.id.call_number_tv);
        numberView.setText(meetingViewModel.getMeetingNumber());
        // These init steps must run before the listener is set below, since the callbacks use the
        // views and view models they assign.
        initToolbar();
        initFecc();
        initFloatMic();
        initSettings();
        initVote();
        initEffects();
        initFace();
        // initShare inserts its layer next to fullCellLayout, so the full cell must already be
        // found.
        initShare();
        pictureInPictureManager = new PictureInPictureManager(this);
        pictureCellView = findViewById(R.id.call_picture_cell);
        reminderView = findViewById(R.id.call_reminder_view);
        danmakuView = findViewById(R.id.call_danmaku_view);
        networkLevelView = findViewById(R.id.call_network_level_tv);
        initPhoneState();
        // The local preview is described as 1280x720 for picture-in-picture's mini-cell choice.
        localVideoInfo.setRemoteID("LocalPreviewID");
        localVideoInfo.setVideoWidth(1280);
        localVideoInfo.setVideoHeight(720);

        NemoSDK nemoSDK = NemoSDK.getInstance();
        nemoSDK.setNemoSDKListener(nemoSDKListener);
        // The intent's muteMic goes in as enableMic's first argument, which this class uses as the
        // muted flag. switchMic and the phone-call handler pass it the same way.
        nemoSDK.enableMic(getIntent().getBooleanExtra("muteMic", false), false);
        nemoSDK.disableCamera(getIntent().getBooleanExtra("muteVideo", false));
        // Starts the render loop.
        fullCellLayout.post(renderRunnable);
        CallSession session = nemoSDK.getCallSession();
        // Checks the session's state when the screen opens, so a call that is already waiting gets
        // the cover without a state callback.
        if (session != null && "CALL_STATE_WAITING".equals(session.state())) {
            showWaitingRoom(session.getReason());
        }
    }

    /**
     * While the engine keeps this side waiting (a WaitingRoomReason), WaitingRoomFragment covers the
     * screen; admission removes it, and the mic and camera it chose apply then.
     */
    private void showWaitingRoom(String reason) {
        // Only the two waiting reasons cover the screen. Any other reason, null included, means
        // this side has been admitted.
        boolean waiting = WaitingRoomReason.REASON_UN_START.equals(reason) || WaitingRoomReason.REASON_WAITING.equals(reason);
        // Looked up by tag, so repeated callbacks neither stack a second cover nor try to remove
        // one that is absent.
        Fragment shown = getSupportFragmentManager().findFragmentByTag("WaitingRoomFragment");
        if (waiting && shown == null) {
            Bundle args = new Bundle();
            args.putString("reason", reason);
            args.putBoolean("muteAudio", getIntent().getBooleanExtra("muteMic", false));
            args.putBoolean("muteVideo", getIntent().getBooleanExtra("muteVideo", false));
            WaitingRoomFragment fragment = new WaitingRoomFragment();
            fragment.setArguments(args);
            // Committed now so that a call right after finds it by tag. State loss is allowed
            // because callbacks can arrive after the activity's state has been saved.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "WaitingRoomFragment").commitNowAllowingStateLoss();
            meetingViewModel.setMeetingWaitMode(true);
        } else if (!waiting && shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitNowAllowingStateLoss();
            meetingViewModel.setMeetingWaitMode(false);
            NemoSDK.getInstance().enableMic(getIntent().getBooleanExtra("muteMic", false), false);
            NemoSDK.getInstance().disableCamera(getIntent().getBooleanExtra("muteVideo", false));
        }
    }

    /**
     * A phone call mutes the meeting's mic until it ends; the volume keys set the call's volume,
     * and a silent call shows the speaker muted.
     */
    private void initPhoneState() {
        phoneStateManager.setPhoneStateCallback(new PhoneStateManager.PhoneStateCallback() {
            @Override
            public void onPhoneCallStart(int type) {
                // Guarded so that a second start during one phone call does not overwrite the
                // saved mic state with the forced mute.
                if (!meetingViewModel.isInSystemCalling()) {
                    micMutedBeforePhoneCall = NemoSDK.getInstance().isMicMuted();
                    meetingViewModel.setSystemCalling(true);
                    // Mutes the meeting mic for the length of the phone call.
                    NemoSDK.getInstance().enableMic(true, false);
                }
            }

            @Override
            public void onPhoneCallStop() {
                if (meetingViewModel.isInSystemCalling()) {
                    meetingViewModel.setSystemCalling(false);
                    // Restores the mic state from before the call rather than simply unmuting.
                    NemoSDK.getInstance().enableMic(micMutedBeforePhoneCall, false);
                }
            }
        });
        phoneStateManager.initSysCallListener(this);
        // The volume keys now act on the voice-call stream, the same stream whose changes the
        // listener below watches.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        volumeStateManager.setVolumeStateCallback((streamType, volume) -> {
            if (streamType == AudioManager.STREAM_VOICE_CALL) {
                // Volume 0 on that stream shows the speaker as muted; any other volume shows it as
                // on.
                menuBarViewModel.setMuteSpeakerState(volume == 0);
            }
        });
        volumeStateManager.initVolumeListener(this);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.call_toolbar);
        View micView = findViewById(R.id.call_mic_tv);
        View cameraView = findViewById(R.id.call_camera_tv);
        View speakerView = findViewById(R.id.call_speaker_tv);
        // Each button's activated state mirrors the matching mute state in the view model.
        menuBarViewModel.muteAudioStateLiveData().observe(this, micView::setActivated);
        menuBarViewModel.muteVideoStateLiveData().observe(this, cameraView::setActivated);
        menuBarViewModel.muteSpeakerStateLiveData().observe(this, speakerView::setActivated);
        micView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // Sends the opposite of the engine's current mic state, so a muted mic asks to unmute.
            // It goes through the same action path (232) as the menus, which also routes a blocked
            // unmute into a raised hand.
            bundle.putBoolean("key_audio_state", !NemoSDK.getInstance().isMicMuted());
            onUserAction(232, bundle);
        });
        // Toggles from the video state that is shown. In this class that state changes only when
        // onMeetingMuteQuery reports it.
        cameraView.setOnClickListener(v -> NemoSDK.getInstance().disableCamera(!menuBarViewModel.getMuteVideoState()));
        speakerView.setOnClickListener(v -> {
            // The loudspeaker gives no answer: the state shown is the one asked for.
            boolean mute = !menuBarViewModel.getMuteSpeakerState();
            NemoSDK.getInstance().switchSpeakerOnMode(!mute);
            menuBarViewModel.setMuteSpeakerState(mute);
        });
        findViewById(R.id.call_share_tv).setOnClickListener(v -> showShareDialog());
        findViewById(R.id.call_more_tv).setOnClickListener(v -> showMoreDialog());
        findViewById(R.id.call_hangup_tv).setOnClickListener(v -> hangup());
    }

    private void showShareDialog() {
        CallShareDialog dialog = new CallShareDialog();
        dialog.setMeetingActionListener(this);
        // Uses the platform FragmentManager and marks the dialog as showing. Action 54 clears both
        // the share and more flags.
        dialog.show(getFragmentManager(), "CallShareDialog");
        menuBarViewModel.setCallShareDialogShowing(true);
    }

    private void showMoreDialog() {
        CallMoreDialog dialog = new CallMoreDialog();
        dialog.setMeetingActionListener(this);
        dialog.show(getFragmentManager(), "CallMoreDialog");
        menuBarViewModel.setCallMoreDialogShowing(true);
    }

    /**
     * Dispatches the menus' numbered action codes; unlisted codes are only logged. Only 25 and 232
     * read extras, so every other code accepts null extras.
     */
    @Override
    public void onUserAction(int action, Bundle extras) {
        L.i(TAG, "onUserAction " + action + " " + extras);
        switch (action) {
            case 4:
                NemoSDK.getInstance().startRecord(meetingViewModel.getMeetingNumber());
                break;
            case 5:
                NemoSDK.getInstance().stopRecord(meetingViewModel.getMeetingNumber());
                break;
            case 25:
                NemoSDK.getInstance().switchCallMode(extras.getBoolean("key_call_audio_only_flag"));
                break;
            case 27:
                // The chooser opens only after gallery permission is granted. Its photos come back
                // through onNewIntent.
                XYPermissionUtils.requestExternalGallery(this, granted -> {
                    if (granted) {
                        Intent chooser = new Intent(this, MultipleImageChooserForShareImgActivity.class);
                        chooser.putExtra(MultipleImageChooserForShareImgActivity.INTENT_REQUEST_CODE,
                                MultipleImageChooserForShareImgActivity.REQUEST_CODE_SHARE_CONTENT);
                        startActivity(chooser);
                    }
                });
                break;
            case 31:
                NemoSDK.getInstance().startWhiteboard();
                break;
            case 32:
                NemoSDK.getInstance().stopWhiteboard();
                break;
            case 33:
                handDown();
                break;
            case 39:
                showDtmfKeypad();
                break;
            case 41:
                // Action 41 toggles: it stops a running screen share, and otherwise asks for
                // capture permission, which is answered in onActivityResult.
                if (sharingContent == ContentType.CONTENT_TYPE_SCREEN) {
                    stopScreenShare();
                } else {
                    MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                    startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
                }
                break;
            case 49:
                // The menu has already flipped the annotation flag, so its current value is the
                // state to apply.
                annotateContent(menuBarViewModel.isAnnotation());
                break;
            case 53:
                enterPictureInPicture();
                break;
            case 54:
                // Action 54 reports that the menus closed.
                menuBarViewModel.setCallMoreDialogShowing(false);
                menuBarViewModel.setCallShareDialogShowing(false);
                break;
            case 59:
                showFaceDialog();
                break;
            case 62:
                effectViewModel.setVirtualAndBeautyEffectPreview(true);
                break;
            case 222:
                meetingViewModel.setShowSettingsPage(true);
                break;
            case 227:
                // Action 227 shows or hides the FECC bar according to the view model.
                feccBar.setVisibility(menuBarViewModel.feccEnableVisible() ? View.VISIBLE : View.GONE);
                break;
            case 232:
                // Action 232 carries the wanted mute state under key_audio_state.
                switchMic(extras.getBoolean("key_audio_state"));
                break;
            default:
                L.i(TAG, "unhandled action " + action);
                break;
        }
    }

    /**
     * The share views over the full cell: the whiteboard cell (its lines go to the board, also
     * when it annotates a far-side share), the shared photos with their page dots, and the button
     * that stops this side's share.
     */
    private void initShare() {
        ViewGroup root = (ViewGroup) fullCellLayout.getParent();
        View share = getLayoutInflater().inflate(R.layout.layout_call_share, root, false);
        // Inserted right after the full cell, so the share layer draws over the video and below
        // the siblings that follow.
        root.addView(share, root.indexOfChild(fullCellLayout) + 1);
        whiteBoardCell = share.findViewById(R.id.call_whiteboard_cell);
        // Lines drawn on this side go to the engine as annotation messages.
        whiteBoardCell.setWhiteBoardListener(message -> NemoSDK.getInstance().sendAnnotationMessage(message));
        shareImageView = share.findViewById(R.id.call_share_image);
        shareIndicator = share.findViewById(R.id.call_share_indicator);
        // Starts with no dots; shareImages sizes it for each share.
        indicateAdapter = new IndicateAdapter(this, new int[0]);
        shareIndicator.setAdapter(indicateAdapter);
        shareImageView.setCircleIndicatorListener(indicateAdapter::updatePosition);
        // The image view's share event sends the page currently shown as a frame.
        shareImageView.setShareImageEventListener(this::sendShareImage);
        shareStopView = share.findViewById(R.id.call_share_stop_tv);
        // The single stop button ends whichever share is running: the screen share if one is on,
        // otherwise the photos.
        shareStopView.setOnClickListener(v -> {
            if (sharingContent == ContentType.CONTENT_TYPE_SCREEN) {
                stopScreenShare();
            } else {
                stopShareImages();
            }
        });
    }

    /**
     * The image chooser returns here (singleTask): photos chosen in share mode are shared, in
     * feedback mode (18) they go to the feedback page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ArrayList<ImageParams> images = intent.getParcelableArrayListExtra("ContentSendImages.DATA");
        int requestCode = intent.getIntExtra(MultipleImageChooserForShareImgActivity.INTENT_REQUEST_CODE, 0);
        // Photos for sharing need a non-empty list. Feedback accepts any non-null list, but only
        // while the feedback page exists. A missing request code reads as 0 and matches neither
        // branch.
        if (images != null && !images.isEmpty() && requestCode == MultipleImageChooserForShareImgActivity.REQUEST_CODE_SHARE_CONTENT) {
            shareImages(images);
        } else if (requestCode == MultipleImageChooserForShareImgActivity.REQUEST_CODE_FEED_BACK && images != null
                && feedBackFragment != null) {
            feedBackFragment.onFeedbackImgSelect(images);
        }
    }

    /** The photos show with one dot each; the one on show goes out as the content stream. */
    private void shareImages(ArrayList<ImageParams> images) {
        // Clears photos from an earlier share before adding the new ones.
        shareImageView.release();
        shareImageView.setVisibility(View.VISIBLE);
        shareImageView.addImage(images);
        // One dot per photo, with the first one marked. For example, 3 photos give 3 columns and
        // an indicator 16 * 3 = 48 dp wide.
        indicateAdapter.updateList(new int[images.size()]);
        indicateAdapter.updatePosition(0);
        shareIndicator.setNumColumns(images.size());
        shareIndicator.getLayoutParams().width = SizeConvert.dp2px(this, 16) * images.size();
        shareIndicator.setVisibility(View.VISIBLE);
        shareStopView.setVisibility(View.VISIBLE);
        // startContent is called only when a photo share is not already running, so picking more
        // photos during a share only replaces the images.
        if (sharingContent != ContentType.CONTENT_TYPE_PICTURE) {
            sharingContent = ContentType.CONTENT_TYPE_PICTURE;
            NemoSDK.getInstance().startContent(ContentType.CONTENT_TYPE_PICTURE);
        }
    }

    private void sendShareImage() {
        ImageView image = shareImageView.getCurrentView().findViewById(R.id.img_view_share);
        // The current page's drawable is read as a bitmap drawable to get its pixels.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The buffer is sized to the bitmap's byte count, so the copy fills it. For example, a
        // 1280x720 ARGB_8888 bitmap gives 1280 * 720 * 4 = 3,686,400 bytes.
        ByteBuffer frame = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(frame);
        // The stride passed is the bitmap's row bytes, not its width, so any padding at the end of
        // each row is described too.
        NemoSDK.getInstance().sendContentFrame(frame.array(), bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes());
    }

    private void stopShareImages() {
        shareImageView.release();
        shareImageView.setVisibility(View.GONE);
        shareIndicator.setVisibility(View.GONE);
        shareStopView.setVisibility(View.GONE);
        // sharingContent is not reset here; showContentState clears it when the engine reports the
        // stop.
        NemoSDK.getInstance().stopContent(ContentType.CONTENT_TYPE_PICTURE);
    }

    /**
     * The screen-capture permission's answer: the capture service hands its frames to the content
     * stream, and the float toolbar shows over other apps while this screen goes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused permission, or any other request code, leaves all share state unchanged.
        if (requestCode == REQUEST_SCREEN_CAPTURE && resultCode == RESULT_OK) {
            // Set before startContent, so that showContentState matches the engine's report to
            // this side's share.
            sharingContent = ContentType.CONTENT_TYPE_SCREEN;
            NemoSDK.getInstance().startContent(ContentType.CONTENT_TYPE_SCREEN);
            // The service's frames go straight to the engine with the row stride; pixelStride is
            // not passed on.
            RecordService.setReaderCallBack((frame, width, height, pixelStride, rowStride) ->
                    NemoSDK.getInstance().sendContentFrame(frame, width, height, rowStride));
            // The permission's result code and data go to the service as extras.
            startService(new Intent(this, RecordService.class).putExtra("code", resultCode).putExtra("data", data));
            shareStopView.setVisibility(View.VISIBLE);
            ScreenShareFloatWindowManager floatWindow = ScreenShareFloatWindowManager.getInstance();
            floatWindow.init(this);
            // Float window codes: 0 stops the share, and any other code brings this screen back to
            // the front.
            floatWindow.setFloatingWIndowCallback(code -> runOnUiThread(() -> {
                if (code == 0) {
                    stopScreenShare();
                } else {
                    startActivity(new Intent(this, XyCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            }));
            floatWindow.showFloatView();
            // Moves the meeting task to the back, leaving the float toolbar over whatever is
            // shown.
            moveTaskToBack(true);
        }
    }

    private void stopScreenShare() {
        ScreenShareFloatWindowManager.getInstance().removeSmallWindow(true);
        // The frame callback is cleared after the service is stopped, so a late frame no longer
        // reaches the engine.
        stopService(new Intent(this, RecordService.class));
        RecordService.setReaderCallBack(null);
        shareStopView.setVisibility(View.GONE);
        NemoSDK.getInstance().stopContent(ContentType.CONTENT_TYPE_SCREEN);
    }

    /**
     * A content stream started or stopped: this side's (the type it shares), else the far side's,
     * over which annotation can be turned on.
     */
    private void showContentState(NemoDualState state, int contentType) {
        boolean started = state == NemoDualState.START;
        // One board at a time: no whiteboard while content is shared.
        menuBarViewModel.setWhiteBoardButtonEnabled(!started);
        // A type equal to sharingContent is this side's share. While this side shares nothing
        // (-1), every report is taken as the far side's.
        if (contentType == sharingContent) {
            menuBarViewModel.setScreenSharing(started && contentType == ContentType.CONTENT_TYPE_SCREEN);
            menuBarViewModel.setImageSharing(started && contentType == ContentType.CONTENT_TYPE_PICTURE);
            // While a share runs, only its own button stays enabled. For example, a started screen
            // share gives screen enabled (!true || true) and image disabled (!true || false), so
            // the screen button can still stop it.
            menuBarViewModel.setScreenButtonEnabled(!started || contentType == ContentType.CONTENT_TYPE_SCREEN);
            menuBarViewModel.setImageButtonEnabled(!started || contentType == ContentType.CONTENT_TYPE_PICTURE);
            if (!started) {
                // Cleared only on the stop report for the type this side shares.
                sharingContent = -1;
            }
            return;
        }
        // Any other type belongs to the far side.
        farContent = started;
        menuBarViewModel.setAnnotationButtonVisible(started);
        menuBarViewModel.setAnnotationButtonEnabled(started);
        // When the far share ends while annotating, annotation is turned off in both the menu
        // state and the board.
        if (!started && annotating) {
            menuBarViewModel.setAnnotation(false);
            annotateContent(false);
        }
    }

    /**
     * Annotation over the far side's share (49, the menu has flipped the state): the whiteboard
     * cell, clear over the share, draws this side's lines and the others'; opening and pausing
     * are told to the share's annotation board, open since the share started.
     */
    private void annotateContent(boolean on) {
        annotating = on;
        // The cell's over-content mode follows the flag both ways, before it is shown or stopped.
        whiteBoardCell.setOverContent(on);
        if (on) {
            whiteBoardCell.setVisibility(View.VISIBLE);
            whiteBoardCell.show(false);
            NemoSDK.getInstance().startAnnotation();
            // The opening message goes out only after startAnnotation. When closing, the closing
            // message goes out before stopAnnotation.
            NemoSDK.getInstance().sendAnnotationMessage(JsonUtil.toJson(new BaseMessage(9)));
        } else {
            NemoSDK.getInstance().sendAnnotationMessage(JsonUtil.toJson(new BaseMessage(10)));
            whiteBoardCell.stop();
            whiteBoardCell.hide();
            NemoSDK.getInstance().stopAnnotation();
        }
    }

    /**
     * A board opened: the annotation board of a content share, or else the whiteboard, which shows
     * as a cell.
     */
    private void onBoardOpened() {
        // With no share on either side, the opened board is the whiteboard. Otherwise it is a
        // share's annotation board, and annotateContent decides whether the cell shows.
        if (sharingContent == -1 && !farContent) {
            whiteBoardCell.setVisibility(View.VISIBLE);
            whiteBoardCell.show(false);
            menuBarViewModel.setWhiteBoardSharing(true);
            // The share buttons stay disabled while the whiteboard runs; onBoardClosed enables
            // them again.
            menuBarViewModel.setScreenButtonEnabled(false);
            menuBarViewModel.setImageButtonEnabled(false);
        }
    }

    /** The board stopped, or the engine refused it: the whiteboard cell closes. */
    private void onBoardClosed() {
        // The share buttons are enabled again only when a cell was showing.
        if (whiteBoardCell.getVisibility() == View.VISIBLE) {
            whiteBoardCell.stop();
            whiteBoardCell.hide();
            menuBarViewModel.setScreenButtonEnabled(true);
            menuBarViewModel.setImageButtonEnabled(true);
        }
        menuBarViewModel.setWhiteBoardSharing(false);
        menuBarViewModel.setMineWhiteBoardSharing(false);
    }

    private void onBoardMessage(String message) {
        ScreenShareFloatWindowManager floatWindow = ScreenShareFloatWindowManager.getInstance();
        // A visible cell (whiteboard or annotation) takes the message. Otherwise, during this
        // side's screen share with the float window up, the window takes it. In any other case the
        // message is dropped.
        if (whiteBoardCell.getVisibility() == View.VISIBLE) {
            whiteBoardCell.onMessage(message);
        } else if (sharingContent == ContentType.CONTENT_TYPE_SCREEN && floatWindow.isWindowShowing()) {
            floatWindow.onClearLine(message);
        }
    }

    /** Lines the others drew: on the whiteboard (over a far side's share with a receipt each), or on the shared screen. */
    private void onBoardLines(ArrayList<String> messages) {
        ScreenShareFloatWindowManager floatWindow = ScreenShareFloatWindowManager.getInstance();
        if (whiteBoardCell.getVisibility() == View.VISIBLE) {
            whiteBoardCell.onMessages(messages);
            if (annotating) {
                for (String message : messages) {
                    LineMessage line = JsonUtil.toObject(message, LineMessage.class);
                    // Only lines of type 1 get a receipt, one per line, carrying its cid.
                    if (line.getType() == 1) {
                        NemoSDK.getInstance().sendAnnotationMessage(JsonUtil.toJson(new ReceiptMessage(line.getCid())));
                    }
                }
            }
        } else if (sharingContent == ContentType.CONTENT_TYPE_SCREEN && floatWindow.isWindowShowing()) {
            floatWindow.receiveAnnotationLines(messages);
        }
    }

    /**
     * The engine's layout: the full cell is the one tapped last while it stays in the layout, else
     * the content share, the active speaker or the first video; the others are small cells.
     */
    private void showCells(List<VideoInfo> list) {
        // A null list is treated as empty, which removes every cell.
        videoInfos = list == null ? new ArrayList<>() : list;
        videoCells.clear();
        fullCellLayout.removeAllViews();
        smallCellLayout.removeAllViews();
        VideoInfo full = null;
        for (VideoInfo info : videoInfos) {
            // The remembered full id is kept only while the new list still contains it.
            if (info.getRemoteID() != null && info.getRemoteID().equals(fullRemoteId)) {
                full = info;
            }
        }
        if (full == null) {
            full = pickVideo(videoInfos);
        }
        // Remembered so that later layouts keep the same video full. It is null when nothing
        // qualifies, for example an empty list.
        fullRemoteId = full == null ? null : full.getRemoteID();
        // Small cells are 120 dp wide and as tall as their row.
        int small = SizeConvert.dp2px(this, 120);
        for (VideoInfo info : videoInfos) {
            VideoCell cell = new VideoCell(this, null);
            cell.setLayoutInfo(info);
            videoCells.add(cell);
            // Compared by identity, since the full info is itself one of this list's elements.
            if (info == full) {
                cell.setLargeScreen(true);
                fullCellLayout.addView(cell, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                meetingViewModel.setFullVideoCell(cell);
            } else {
                cell.setRectVisible(true);
                // Each small cell captures its own info, so a tap shows that video even after
                // later layouts.
                cell.setOnClickListener(v -> showFull(info));
                smallCellLayout.addView(cell, new LinearLayout.LayoutParams(small, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // The new cells get the last speaker set right away.
        showSpeakers(speakerIds);
        if (full == null) {
            meetingViewModel.setFullVideoCell(null);
        }
        meetingViewModel.setLayoutCount(videoInfos.size());
        // The FECC item shows while the full cell's participant takes far-end control.
        boolean fecc = full != null && full.isFeccSupported();
        menuBarViewModel.setFeccDisable(!fecc);
        if (!fecc) {
            // When the new full video cannot take far-end control, the FECC bar hides as well.
            menuBarViewModel.setFeccEnableVisible(false);
            feccBar.setVisibility(View.GONE);
        }
    }

    /** The cells of the participants speaking now are framed. */
    private void showSpeakers(Set<Integer> ids) {
        speakerIds = ids;
        for (VideoCell cell : videoCells) {
            // Matched by participant id. For example, ids {7} frame only the cells whose video
            // belongs to participant 7.
            cell.setSpeaking(ids.contains(cell.getLayoutInfo().getParticipantId()));
        }
    }

    /** Who joined or left shows in the reminder list, opened the first time. */
    private void showReminders(List<InOutMeetingInfo> infos) {
        for (InOutMeetingInfo info : infos) {
            reminderView.postDanmu(new DanmuInfo(info.getDisplayName(),
                    getString(info.isIn() ? R.string.call_reminder_in : R.string.call_reminder_out)));
        }
        reminderView.setVisible(true);
        // expandDanmu is called only for the first batch; later batches are just posted.
        if (!reminderView.hasShowed()) {
            reminderView.setHasShowed(true);
            reminderView.expandDanmu(true);
        }
    }

    /** A tapped small cell becomes full; the engine is asked to send it as the big video. */
    private void showFull(VideoInfo info) {
        fullRemoteId = info.getRemoteID();
        NemoSDK.getInstance().forceLayout(info.getParticipantId());
        // Rebuilds from the stored list right away, without waiting for the engine's next layout.
        showCells(videoInfos);
    }

    /** The content share first, then the active speaker, then the first video that isn't audio only. */
    private static VideoInfo pickVideo(List<VideoInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // A content entry wins whatever its other flags.
        for (VideoInfo info : list) {
            if (info.isContent()) {
                return info;
            }
        }
        VideoInfo first = null;
        for (VideoInfo info : list) {
            // Audio-only entries are skipped both as speaker and as fallback. For example,
            // [audio-only A, B, active speaker C] gives C, and without C it gives B. A list of
            // only audio-only videos with no content gives null.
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

    /** This side's recording as the engine reports it. */
    private void showRecordState(ConfRecordState state) {
        // Reports about someone else's recording change nothing here.
        if (!state.isRecordingOwner) {
            return;
        }
        // Any state other than acting counts as not recording. The record button is enabled again
        // after every report.
        boolean recording = state.state == RecordingState.RECORDING_STATE_ACTING;
        menuBarViewModel.setRecording(recording);
        menuBarViewModel.setRecordButtonEnabled(true);
        meetingViewModel.setUserSelfRecording(recording);
    }

    /** A plain keypad; each digit goes out as DTMF. */
    private void showDtmfKeypad() {
        GridLayout keypad = new GridLayout(this);
        keypad.setColumnCount(3);
        int size = SizeConvert.dp2px(this, 64);
        // Twelve keys in three columns give four rows in telephone order.
        for (String key : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"}) {
            TextView keyView = new TextView(this);
            keyView.setText(key);
            keyView.setTextSize(24);
            keyView.setGravity(Gravity.CENTER);
            // Each key's listener captures its own string.
            keyView.setOnClickListener(v -> NemoSDK.getInstance().sendDtmf(key));
            keypad.addView(keyView, new ViewGroup.LayoutParams(size, size));
        }
        new AlertDialog.Builder(this).setTitle(R.string.call_dtmf_keyboard).setView(keypad)
                .setNegativeButton(R.string.close, null).show();
    }

    private void enterPictureInPicture() {
        VideoCell full = meetingViewModel.getFullVideoCell();
        // Chosen from the current layout, the local preview and the full cell's video. It is
        // stored so that the mode-change callback shows the same cell.
        pictureVideoInfo = pictureInPictureManager.getMiniCellVideoInfo(videoInfos, localVideoInfo, null,
                full == null ? null : full.getLayoutInfo());
        pictureInPictureManager.enterPictureInPictureMode(pictureVideoInfo);
    }

    /** In picture-in-picture only the chosen cell shows; leaving it restores the screen. */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        meetingViewModel.setPictureInPictureMode(isInPictureInPictureMode);
        menuBarViewModel.setPipOpening(isInPictureInPictureMode);
        pictureCellView.setVisibility(isInPictureInPictureMode ? View.VISIBLE : View.GONE);
        // Leaving the mode passes null to the cell.
        pictureCellView.setSDKLayoutInfo(isInPictureInPictureMode ? pictureVideoInfo : null);
        toolbar.setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
        // On leaving, the float mic returns with the current mute state.
        floatMicView.setFloatMicIsVisible(!isInPictureInPictureMode, menuBarViewModel.getMuteAudioState());
    }

    /** The far-end camera control of the full cell's participant. */
    private void initFecc() {
        feccBar = findViewById(R.id.call_fecc_bar);
        bindFecc(R.id.call_fecc_left, FECCCommand.FECC_TURN_LEFT);
        bindFecc(R.id.call_fecc_right, FECCCommand.FECC_TURN_RIGHT);
        bindFecc(R.id.call_fecc_up, FECCCommand.FECC_TURN_UP);
        bindFecc(R.id.call_fecc_down, FECCCommand.FECC_TURN_DOWN);
        bindFecc(R.id.call_fecc_zoom_in, FECCCommand.FECC_ZOOM_IN);
        bindFecc(R.id.call_fecc_zoom_out, FECCCommand.FECC_ZOOM_OUT);
    }

    private void bindFecc(int id, FECCCommand command) {
        findViewById(id).setOnClickListener(v -> {
            VideoCell full = meetingViewModel.getFullVideoCell();
            // A tap does nothing while there is no full cell.
            if (full != null) {
                NemoSDK.getInstance().farEndHardwareControl(full.getLayoutInfo().getParticipantId(), command, 0);
            }
        });
    }

    private void initFloatMic() {
        floatMicView = findViewById(R.id.call_float_mic);
        floatMicView.setActivity(this);
        floatMicView.setActionListener(this);
        // Starts visible, showing the intent's mic choice.
        floatMicView.setFloatMicIsVisible(true, getIntent().getBooleanExtra("muteMic", false));
    }

    /**
     * The effects panel (62) shows over the call while the effects are previewed; its close button
     * ends that. The screen opens once the call has connected, so the saved effects are applied
     * again here, where the device supports them.
     */
    private void initEffects() {
        boolean supported = !EffectUtils.deviceNotSupportEffect();
        menuBarViewModel.setSpecialEffectsBtVisible(supported);
        effectsFragment = new SpecialEffectsFragment();
        // The close button ends the preview, and the observer below then hides the panel.
        effectsFragment.addCloseClickListener(v -> effectViewModel.setVirtualAndBeautyEffectPreview(false));
        // Every change of the preview flag shows or hides the panel in call_effects.
        effectViewModel.virtualAndBeautyEffectPreviewLiveData().observe(this, preview ->
                EffectUtils.previewOrHideEffectFragment(getSupportFragmentManager(), effectsFragment, R.id.call_effects, preview));
        if (supported) {
            EffectUtils.setVirtualBg();
            EffectUtils.setBeautyEffect();
            EffectUtils.setFilterEffect();
        }
    }

    /** Face info (59): remote faces show over their cells in the chosen style while it is on. */
    private void initFace() {
        faceLayer = findViewById(R.id.call_face_layer);
        // The face item always shows in the menu.
        menuBarViewModel.setFaceInfoVisible(true);
        faceViewModel.remoteFaceDetectLiveData().observe(this, on -> showFaces());
        faceViewModel.remoteFaceTypeLiveData().observe(this, type -> showFaces());
        // Cells are laid out after the layout that makes them: faces follow them when they move.
        faceLayer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Compares cell positions, so a layout pass that moved nothing does not rebuild the
            // overlays. Redrawing updates facesAt, so the same layout does not trigger it twice.
            if (!facesAt.equals(cellsAt())) {
                showFaces();
            }
        });
    }

    private void showFaceDialog() {
        FaceAiSettingDialog dialog = new FaceAiSettingDialog();
        dialog.setFaceDetectListener((key, on) -> {
            // Any key other than remoteFace toggles the local nameplate.
            if ("remoteFace".equals(key)) {
                NemoSDK.getInstance().setFaceDetect(on);
            } else {
                NemoSDK.getInstance().setLocalNameplate(on);
            }
            // The menu shows face info as on while either option is on.
            menuBarViewModel.setFaceInfo(faceViewModel.isRemoteFaceDetect() || faceViewModel.isLocalNameplate());
        });
        dialog.show(getFragmentManager(), "FaceAiSettingDialog");
    }

    /**
     * One FaceViewFactory view per face over the cell of its participant, the face box scaled from
     * the video's pixels to the cell.
     */
    private void showFaces() {
        // The overlays are rebuilt from scratch on every call.
        faceLayer.removeAllViews();
        if (!faceViewModel.isRemoteFaceDetect()) {
            // With detection off, stored results are dropped. Nothing draws, and turning detection
            // on again waits for new results.
            faces.clear();
        }
        // Recorded before drawing, so the layout listener can detect a later move.
        facesAt = cellsAt();
        int[] layer = new int[2];
        int[] at = new int[2];
        faceLayer.getLocationInWindow(layer);
        for (AIParam info : faces.values()) {
            for (VideoCell cell : videoCells) {
                VideoInfo video = cell.getLayoutInfo();
                // Skipped when the cell is not laid out yet (width 0) or the video width is
                // unknown, which also keeps the width division below off zero.
                if (video.getParticipantId() != info.getParticipantId() || cell.getWidth() == 0 || video.getVideoWidth() == 0) {
                    continue;
                }
                cell.getLocationInWindow(at);
                // Scales video pixels to cell pixels. For example, a 1280x720 video in a 320x180
                // cell gives 0.25 both ways, so a face at x 400 with width 200 spans 100 to 150 in
                // the cell.
                float sx = (float) cell.getWidth() / video.getVideoWidth();
                float sy = (float) cell.getHeight() / video.getVideoHeight();
                // Face ids count from 0 within each participant's result.
                long faceId = 0;
                for (FacePosition face : info.getPositionVec()) {
                    FaceView view = FaceViewFactory.getFaceViewFromType(this, faceViewModel.getRemoteFaceType());
                    view.setFaceId(faceId++);
                    view.setParticipantId(info.getParticipantId());
                    view.setName(face.getName());
                    view.setPosition(null);
                    view.setCellSize(cell.getWidth(), cell.getHeight());
                    view.setViewSize(cell.getWidth(), cell.getHeight());
                    // The cell's offset inside the face layer; both positions are measured in
                    // window coordinates.
                    view.setViewPosition(at[0] - layer[0], at[1] - layer[1]);
                    view.setLayoutPosition(false, (int) (face.getX() * sx), (int) (face.getY() * sy),
                            (int) ((face.getX() + face.getWidth()) * sx), (int) ((face.getY() + face.getHeight()) * sy));
                    // The view's computed start and end points give its size and its margins in
                    // the layer.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getEndX() - view.getStartX(),
                            view.getEndY() - view.getStartY());
                    params.leftMargin = view.getStartX();
                    params.topMargin = view.getStartY();
                    faceLayer.addView(view, params);
                }
            }
        }
    }

    /** Where the cells are, to tell when they have moved. */
    private String cellsAt() {
        StringBuilder cells = new StringBuilder();
        int[] at = new int[2];
        for (VideoCell cell : videoCells) {
            cell.getLocationInWindow(at);
            // Adds an entry such as "7@0,120 320x180;" per cell. Equal strings mean no cell moved,
            // resized or changed participant.
            cells.append(cell.getLayoutInfo().getParticipantId()).append('@').append(at[0]).append(',').append(at[1])
                    .append(' ').append(cell.getWidth()).append('x').append(cell.getHeight()).append(';');
        }
        return cells.toString();
    }

    /**
     * Mutes or unmutes the mic; while the host has disabled unmuting, asking to unmute raises the
     * hand instead.
     */
    private void switchMic(boolean mute) {
        // Only an unmute can be blocked by the host's lock; a mute always reaches the engine.
        if (!mute && confMgmtViewModel.getMuteIsDisable()) {
            HandUpState state = new HandUpState();
            state.setHandup(true);
            menuBarViewModel.setHandUpState(state);
            NemoSDK.getInstance().handUp();
            Toast.makeText(this, R.string.str_mute_host_handup, Toast.LENGTH_SHORT).show();
            return;
        }
        // The shown state is updated by onMeetingMuteQuery, not here.
        NemoSDK.getInstance().enableMic(mute, true);
    }

    private void handDown() {
        // An unset HandUpState stands for a lowered hand, as in setMuteDisabled.
        menuBarViewModel.setHandUpState(new HandUpState());
        NemoSDK.getInstance().handDown();
    }

    /** Once the host allows unmuting again, a raised hand is done. */
    private void setMuteDisabled(boolean disabled) {
        confMgmtViewModel.setMuteIsDisable(disabled);
        // Reads the view model's current value; null counts as no raised hand.
        HandUpState state = menuBarViewModel.handUpStateLiveData().getValue();
        if (!disabled && state != null && state.isHandup()) {
            menuBarViewModel.setHandUpState(new HandUpState());
        }
    }

    /** While this side records, leaving asks first: stop recording and leave, leave, or stay. */
    private void hangup() {
        // Without a recording of this side's own, the screen leaves at once and leaves any
        // recording running.
        if (!meetingViewModel.userSelfRecording()) {
            leave(false);
            return;
        }
        RecordLeaveDialog dialog = new RecordLeaveDialog.Builder().setTitle(getString(R.string.call_record_leave_title))
                .setContentVisibility(false).build();
        dialog.setOnDialogCallback(new RecordLeaveDialog.OnDialogCallback() {
            @Override
            public void onPrimaryButtonClicked(TextView button) {
                leave(false);
            }

            @Override
            public void onSecondButtonClicked(TextView button) {
                // The second button ends this side's recording together with the call.
                leave(true);
            }

            // The third button keeps the call going.
            @Override
            public void onThirdButtonClicked(TextView textView) {
            }
        });
        dialog.show(getSupportFragmentManager(), "RecordLeaveDialog");
    }

    private void leave(boolean endRecord) {
        // Set before hangup so that close ignores the disconnect callback caused by this hangup.
        leaving = true;
        NemoSDK.getInstance().hangup(endRecord);
        finish();
    }

    /** The call ended from the far side (or this side was put out): the reason shows and the screen closes. */
    private void close(String reason) {
        // Shows a toast only when this side did not hang up and the screen is not already closing,
        // so two end callbacks give one toast.
        if (leaving || isFinishing()) {
            return;
        }
        Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * The settings page shows the call's statistics, refreshed while it is open, and leads to the
     * feedback page.
     */
    private void initSettings() {
        settingsPage = findViewById(R.id.settings_page);
        statisticsView = findViewById(R.id.settings_statistics);
        findViewById(R.id.iv_settings_back).setOnClickListener(v -> meetingViewModel.setShowSettingsPage(false));
        findViewById(R.id.tv_settings_feedback).setOnClickListener(v -> meetingViewModel.setShowFeedBackPage(true));
        meetingViewModel.getShowSettingsPageLiveData().observe(this, show -> {
            // Removing first keeps a single refresh chain however often the page toggles.
            settingsPage.removeCallbacks(statisticsRunnable);
            settingsPage.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                // Runs one refresh now, which then reposts itself every second.
                statisticsRunnable.run();
            }
        });
        meetingViewModel.getShowFeedBackPageLiveData().observe(this, this::showFeedBackPage);
    }

    /** One column per statistic of the engine. */
    private void showStatistics() {
        Map<String, Object> statistics = NemoSDK.getInstance().getStatistics();
        List<Pair<String, String>> cols = new ArrayList<>();
        // Sorted keys give a stable column order. Each column's title and key are the statistic's
        // name, and the whole map is the single row.
        for (String key : new TreeMap<>(statistics).keySet()) {
            cols.add(new Pair<>(key, key));
        }
        statisticsView.setValues(cols, Collections.singletonList(statistics));
    }

    private void showFeedBackPage(boolean show) {
        // Clearing the field on hide lets the next show add a new fragment, and onNewIntent
        // forwards images only while one exists.
        if (show && feedBackFragment == null) {
            feedBackFragment = new FeedBackFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.call_feedback_container, feedBackFragment).commit();
        } else if (!show && feedBackFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(feedBackFragment).commit();
            feedBackFragment = null;
        }
    }

    private void initVote() {
        confAnswerView = findViewById(R.id.conf_answer_view);
        confAnswerView.setMeetingActivity(this);
    }

    /**
     * A vote start opens its page (the last vote's events reset first), its end tells the page,
     * and published results open their page.
     */
    private void onVoteNotice(String type, String json) {
        // Notice types other than the three cases are only logged.
        switch (type) {
            case "VoteStart":
                VoteStartResponse start = JsonUtil.toObject(json, VoteStartResponse.class);
                confMgmtViewModel.setVoteStartResponse(start);
                confVoteViewModel.setVoteStartResponse(start);
                confVoteViewModel.setMeetingId(start.getMeetingId());
                // Ends the previous vote's interactive events before the new vote is shown.
                confAnswerView.endInteractiveEvent();
                confVoteViewModel.setShowVoteView(new VoteEntity(start.getVoteType(), start.getNewWebViewUrl(),
                        start.getConferenceName(), start.getProcessType()));
                break;
            case "VoteStop":
                VoteStopResponse stop = JsonUtil.toObject(json, VoteStopResponse.class);
                confVoteViewModel.setVoteSopResponse(stop);
                confVoteViewModel.setEndLocalTime(stop.getEndUtcTime());
                confVoteViewModel.noticeH5OverEndAnswer(stop.getEndUtcTime());
                confVoteViewModel.setIsEndAnswer(true);
                // The management view model's vote state is reset after the vote view model has
                // recorded the end.
                confMgmtViewModel.reset();
                break;
            case "PublishStart":
                PublishStartResponse publish = JsonUtil.toObject(json, PublishStartResponse.class);
                confMgmtViewModel.setVotePublishResponse(publish);
                confVoteViewModel.setPublicAnswerResponse(publish);
                confVoteViewModel.setShowVoteView(new VoteEntity(publish.getVoteType(), publish.getNewWebViewUrl(),
                        publish.getConferenceNo(), null));
                break;
            default:
                L.i(TAG, "notice " + type + ": " + json);
                break;
        }
    }

    /** Back closes the vote page, the feedback page, then the settings page. */
    @Override
    public void onBackPressed() {
        if (confAnswerView.isVisible()) {
            // Closes the vote page through its own close button, so that button's close handling
            // runs.
            confAnswerView.findViewById(R.id.tv_close).performClick();
        } else if (meetingViewModel.isShowingFeedBackPage()) {
            meetingViewModel.setShowFeedBackPage(false);
        } else if (meetingViewModel.isShowingSettingPage()) {
            meetingViewModel.setShowSettingsPage(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the render loop before the rest of the teardown.
        fullCellLayout.removeCallbacks(renderRunnable);
        // A screen share (capture service, float toolbar) ends with the meeting screen.
        if (sharingContent == ContentType.CONTENT_TYPE_SCREEN) {
            stopScreenShare();
        }
        floatMicView.onDestroy();
        // Removes the phone and volume listeners registered in initPhoneState.
        phoneStateManager.unInitSysCallListener(this);
        volumeStateManager.unInitVolumeListener(this);
        reminderView.release();
        super.onDestroy();
    }
}
