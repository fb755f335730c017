/*
 * Draws a floating microphone button in a portrait and a landscape variant, each a draggable
 * FloatAudioView, showing mute, unmute, hand-up and hand-down states plus short text tips. State
 * arrives from MenuBarViewModel LiveData once setActivity has run, and from callers of
 * setAudioMicState, setFloatMicIsVisible and layoutByOrientation. A tap that is not a drag checks
 * the record-audio permission and reports an action to the MeetingMenuActionListener, so
 * setActivity and setActionListener must be called before the first tap. One handler runs the
 * delayed runnables: the button dims 5 s after the latest state change, tips vanish after 3 s, the
 * speak tip is re-allowed 10 s after being blocked, and two of the three hide paths set GONE 500
 * ms later.
 */
package com.jalrovik.uisdk.view.floatmic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.valvirex.sdk.otf.NemoSDK;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.XyCallActivity;
import com.jalrovik.uisdk.menu.MeetingMenuActionListener;
import com.jalrovik.uisdk.utils.AnimationManager;
import com.jalrovik.uisdk.utils.SizeConvert;
import com.jalrovik.uisdk.utils.XYPermissionUtils;
import com.jalrovik.uisdk.viewmodel.MenuBarViewModel;

import java.util.Locale;

public class FloatMicView extends RelativeLayout {

    private static final String TAG = "FloatMicView";

    private Context mContext;
    /**
     * Single Bundle reused for every mic-toggle action, so its key_audio_state value is
     * overwritten on each tap.
     */
    private Bundle bundle;

    /**
     * Needed by the touch listeners' permission check; assigned only in setActivity.
     */
    private FragmentActivity activity;

    private ImageView imagePort;
    private ImageView imageLandscape;
    private RelativeLayout layoutPort;
    private RelativeLayout layoutLandscape;

    private TextView tvPort;
    private TextView tvLandscape;
    private FloatAudioView audioLayoutPort;
    private FloatAudioView audioLayoutLandscape;
    private TextView tvCenterMuteTip;

    private TextView tvSpeakTipPort;
    private TextView tvSpeakTipLandscape;

    /**
     * Hand flags from the view model; while isHandup or isHanddown is set, mute updates and the
     * level animation are ignored.
     */
    private boolean isHandup;
    private boolean isHanddown;
    private boolean isEndspeech;
    private boolean isMute;
    /**
     * One-shot arming flags: each lets its tip appear once and is cleared when shown. They are
     * re-armed only by setMuteState (when muting) or setFloatHandState (when the hand is up).
     */
    private boolean isShowSpeakToast = true;
    private boolean isShowHandupToast = true;
    private boolean isAvalibeSpeakTip;        //control toast dialog after 10s

    /**
     * Requested visibility: it turns false as soon as hiding starts, while getVisibility stays
     * VISIBLE until the hide animation or delayed runnable finishes.
     */
    private boolean isVisible;

    private MeetingMenuActionListener actionListener;
    private MenuBarViewModel menuBarViewModel;


    public FloatMicView(Context context) {
        super(context);
        initView(context);
    }

    public FloatMicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatMicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Used only to post and cancel the delayed runnables below; this class sends it no messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Inflates both orientation variants into this view; setFloatAudioState later shows only the
     * one matching the current orientation.
     */
    private void initView(Context context) {
        mContext = context;
        bundle = new Bundle();
        View.inflate(context, R.layout.layout_float_mic_state, this);
        layoutPort = findViewById(R.id.layout_audio_float_port);
        imagePort = findViewById(R.id.image_float_audio);
        tvPort = findViewById(R.id.tv_audio);
        audioLayoutPort = findViewById(R.id.audio_layout_port);

        layoutLandscape = findViewById(R.id.layout_audio_float_landscape);
        imageLandscape = findViewById(R.id.image_float_audio_landscape);
        tvLandscape = findViewById(R.id.tv_audio_landscape);
        audioLayoutLandscape = findViewById(R.id.audio_layout_landscape);
        tvCenterMuteTip = findViewById(R.id.tv_mute_center_tip);

        tvSpeakTipPort = findViewById(R.id.tv_tip_port);
        tvSpeakTipLandscape = findViewById(R.id.tv_tip_landscape);

        updateLayout();
        // Forwards the event first so the FloatAudioView can drag itself, then reads its flags. A
        // release without a drag is a tap on the mic, and a release after the view was moved
        // restarts the 5 s dim timer. Any move event brightens the button.
        audioLayoutPort.setOnTouchListener((v, event) -> {
            audioLayoutPort.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP && !audioLayoutPort.isDrag()) {
                // From Android 6.0 the audio permission is granted at run time and may need a
                // prompt; older versions grant it at install, so the view model is told it is
                // granted straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If the prompt is declined, the tap is dropped and no action is sent.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        XYPermissionUtils.requestAudio(activity, new XYPermissionUtils.PermissionRequestCallback() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    //权限同意后回调
                                    menuBarViewModel.audioStartGranted(true);
                                    userAcitonFloatMicOperation();
                                }
                            }
                        });
                    } else {
                        userAcitonFloatMicOperation();
                    }
                } else {
                    menuBarViewModel.audioStartGranted(true);
                    userAcitonFloatMicOperation();
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP && audioLayoutPort.isMove()) {
                changeFloatMicRunnable(floatMicWeakRunnable, 5000);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                setFloatAudioState(false);
            }
            return true;
        });
        // Same handling as the portrait listener, applied to the landscape variant.
        audioLayoutLandscape.setOnTouchListener((v, event) -> {
            audioLayoutLandscape.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP && !audioLayoutLandscape.isDrag()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        XYPermissionUtils.requestAudio(activity, new XYPermissionUtils.PermissionRequestCallback() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    //权限同意后回调
                                    menuBarViewModel.audioStartGranted(true);
                                    userAcitonFloatMicOperation();
                                }
                            }
                        });
                    } else {
                        userAcitonFloatMicOperation();
                    }
                } else {
                    menuBarViewModel.audioStartGranted(true);
                    userAcitonFloatMicOperation();
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP && audioLayoutLandscape.isMove()) {
                changeFloatMicRunnable(floatMicWeakRunnable, 5000);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                setFloatAudioState(false);
            }
            return true;
        });
    }

    public void setActivity(XyCallActivity activity) {
        this.activity = activity;

        // The view model is scoped to the activity, so this view shares one MenuBarViewModel with
        // other code that takes it from the same activity's store.
        menuBarViewModel = new ViewModelProvider(activity, new ViewModelProvider.AndroidViewModelFactory(activity.getApplication())).get(MenuBarViewModel.class);
        // Both observers are bound to the activity lifecycle, so updates arrive only while it is
        // started and stop when it is destroyed.
        menuBarViewModel.muteAudioStateLiveData().observe(activity, aBoolean -> {
            setMuteState(aBoolean);
        });
        menuBarViewModel.handUpStateLiveData().observe(activity, handUpState -> {
            setFloatHandState(handUpState.isHandup(), handUpState.isHanddown(), handUpState.isEndspeech());
        });
    }

    /**
     * Any active hand state sends action 33 with no extras. Otherwise action 232 carries
     * key_audio_state, true when the SDK reports the mic as currently unmuted. Either way the
     * speak tip is then held back for 10 s.
     */
    private void userAcitonFloatMicOperation() {
        if (isHandup || isHanddown || isEndspeech) {
            actionListener.onUserAction(33, null);
        } else {
            bundle.putBoolean("key_audio_state", !NemoSDK.getInstance().isMicMuted());
            actionListener.onUserAction(232, bundle);
        }

        toastDelayRunnable();
    }

    /**
     * Resets the button after a rotation. It shows the bright icon for the new orientation, starts
     * a fresh 5 s dim timer, and marks both variants as not moved, so later shows use the slide
     * animations and side tips again.
     */
    public void layoutByOrientation() {
        clearAnimation();
        setFloatAudioState(false);
        changeFloatMicRunnable(floatMicWeakRunnable, 5000);
        audioLayoutPort.setMove(false);
        audioLayoutLandscape.setMove(false);
    }

    /**
     * Switches to the dimmed icons when no state change has restarted the 5 s timer.
     */
    private Runnable floatMicWeakRunnable = () -> setFloatAudioState(true);

    private Runnable floatToastRunnable = () -> {
        tvPort.setVisibility(GONE);
        tvLandscape.setVisibility(GONE);
        tvCenterMuteTip.setVisibility(GONE);
    };

    /**
     * Finishes the 500 ms hide animations that have no animation listener attached.
     */
    private Runnable floatMicVisibleRunnable = () -> {
        clearAnimation();
        setVisibility(GONE);
    };

    //after the delay the speak tip may be shown again
    private Runnable speakRunnable = () -> isAvalibeSpeakTip = true;

    /**
     * Removing before posting restarts the timer instead of queuing a second run: calls at 0 s and
     * 2 s with 5000 ms run the runnable once, at 7 s.
     */
    private void changeFloatMicRunnable(Runnable runnable, int delayedTime) {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delayedTime);
    }

    private boolean isLandscape() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        }
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setMuteState(boolean isMute) {
        L.i(TAG, "setMuteState, mute : " + isMute);
        // Ignored while a hand is raised or lowered; only setFloatHandState or
        // resetConfMuteDisable clears those flags.
        if (isHandup || isHanddown) {
            return;
        }
        this.isMute = isMute;
        isHandup = false;
        isHanddown = false;
        isEndspeech = false;

        // The speak tip is armed only when muting; unmuting disarms it.
        isShowSpeakToast = isMute;
        toastDelayRunnable();
        // Updates the bright icon and clears the hand text for the current orientation only.
        if (isLandscape()) {
            imageLandscape.setImageDrawable(isMute ? getResources().getDrawable(R.drawable.icon_float_audio_mute) : getResources().getDrawable(R.drawable.audio_float_style));
            tvSpeakTipLandscape.setText("");
        } else {
            imagePort.setImageDrawable(isMute ? getResources().getDrawable(R.drawable.icon_float_audio_mute) : getResources().getDrawable(R.drawable.audio_float_style));
            tvSpeakTipPort.setText("");
        }

        changeFloatMicRunnable(floatMicWeakRunnable, 5000);
    }

    /**
     * Closes the tip window now and reopens it 10 s later via speakRunnable; repeated calls push
     * the reopening back.
     */
    private void toastDelayRunnable() {
        isAvalibeSpeakTip = false;
        changeFloatMicRunnable(speakRunnable, 10000);
    }

    public void setFloatMicIsVisible(boolean isVisible, boolean isMute) {

        // Stored before the early return, so the mute state is kept even when visibility does not
        // change.
        this.isMute = isMute;
        // A repeat request for the current visibility stops here, so the animation is not
        // replayed.
        if (this.isVisible == isVisible) {
            return;
        }
        this.isVisible = isVisible;

        clearAnimation();
        if (isVisible) {
            // A hide still pending from a moment ago must not set GONE after this show.
            handler.removeCallbacks(floatMicVisibleRunnable);
            setVisibility(VISIBLE);
            setFloatAudioState(false);
            // A dragged button fades in where it was left. Otherwise it slides in, from the side
            // in landscape or via moveToViewLocation in portrait.
            if (isLandscape()) {
                if (audioLayoutLandscape.isMove()) {
                    setAnimation(AnimationManager.showAlphaAnimation());
                } else {
                    setAnimation(AnimationUtils.makeInAnimation(mContext, false));
                }
            } else {
                if (audioLayoutPort.isMove()) {
                    setAnimation(AnimationManager.showAlphaAnimation());
                } else {
                    setAnimation(AnimationManager.moveToViewLocation());
                }
            }
            // When muted, the speak tip is held back for 10 s after showing.
            if (isMute) {
                toastDelayRunnable();
            }
            changeFloatMicRunnable(floatMicWeakRunnable, 5000);
        } else {
            // Blocks new tips from the moment hiding starts.
            isAvalibeSpeakTip = false;
            // In landscape, and in portrait after a drag, floatMicVisibleRunnable sets GONE 500 ms
            // later; the portrait slide-out instead sets GONE in its onAnimationEnd.
            if (isLandscape()) {
                if (audioLayoutLandscape.isMove()) {
                    setAnimation(AnimationManager.hideAlphaAnimation());
                } else {
                    Animation animation = AnimationUtils.makeOutAnimation(mContext, true);
                    animation.setDuration(500);
                    setAnimation(animation);
                }
                changeFloatMicRunnable(floatMicVisibleRunnable, 500);
            } else {
                if (audioLayoutPort.isMove()) {
                    setAnimation(AnimationManager.hideAlphaAnimation());
                    changeFloatMicRunnable(floatMicVisibleRunnable, 500);
                } else {
                    TranslateAnimation animation = AnimationManager.moveToViewBottom();
                    setAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Re-checks the flag because a show may have arrived during the
                            // animation; in that case the view must stay visible.
                            if (!FloatMicView.this.isVisible) {
                                clearAnimation();
                                setVisibility(GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        }
    }

    public void setFloatHandState(boolean isHandup, boolean isHanddown, boolean isEndspeech) {
        L.i(TAG, "setFloatHandState isHandup: " + this.isHandup + ",handdown: " + isHanddown + ",endspeech: " + isEndspeech);
        this.isHandup = isHandup;
        this.isHanddown = isHanddown;
        this.isEndspeech = isEndspeech;
        // Arms the hand-up tip when the hand is up, then opens a new 10 s wait, brightens the
        // button and restarts the dim timer.
        isShowHandupToast = isHandup;
        toastDelayRunnable();
        setFloatAudioState(false);

        changeFloatMicRunnable(floatMicWeakRunnable, 5000);
    }

    /**
     * While muted, the level only decides whether a tip appears; while unmuted it drives the
     * icon's drawable level.
     */
    public void setAudioMicState(int level, boolean isMute) {

        this.isMute = isMute;
        if (isMute) {
            // A tip shows only when the level exceeds 6500 and the 10 s wait has passed. E.g.
            // muted, no hand state, level 7000: the mute tip appears once (micMuteToast disarms
            // itself) and floatToastRunnable hides it 3 s later.
            if (level > 6500 && isAvalibeSpeakTip) {
                //default speak tip toast
                if (isLandscape()) {
                    if (isHandup || isHanddown || isEndspeech) {
                        if (isHandup) {
                            handupToast(audioLayoutLandscape, tvLandscape);
                        } else {
                            tvLandscape.setVisibility(GONE);
                        }
                    } else {
                        micMuteToast(audioLayoutLandscape, tvLandscape);
                    }
                    // Hides the other orientation's side tip so only one can be visible.
                    tvPort.setVisibility(GONE);
                } else {
                    if (isHandup || isHanddown || isEndspeech) {
                        if (isHandup) {
                            handupToast(audioLayoutPort, tvPort);
                        } else {
                            tvPort.setVisibility(GONE);
                        }
                    } else {
                        micMuteToast(audioLayoutPort, tvPort);
                    }
                    tvLandscape.setVisibility(GONE);
                }
                changeFloatMicRunnable(floatToastRunnable, 3000);
            }
        } else {
            // Hand states show fixed icons, so the level is not applied to them.
            if (isHandup || isHanddown) {
                return;
            }
            if (isLandscape()) {
                // The level goes to whichever drawable the image currently holds, normally the
                // unmuted icon chosen by setMuteState or setFloatAudioState.
                imageLandscape.getDrawable().setLevel(level);
            } else {
                imagePort.getDrawable().setLevel(level);
            }
        }
    }

    /**
     * Shows the open-mic tip at most once per arming. After a drag the centered tip view is used;
     * otherwise the orientation's own tip view.
     */
    private void micMuteToast(FloatAudioView v, TextView tv) {
        if (!isShowSpeakToast) {
            return;
        }
        isShowSpeakToast = false;
        if (v.isMove()) {
            tvCenterMuteTip.setVisibility(VISIBLE);
            tvCenterMuteTip.setText(mContext.getString(R.string.str_open_mic_speak));
        } else {
            tv.setText(mContext.getString(R.string.str_open_mic_speak));
            tv.setVisibility(VISIBLE);
        }
    }

    /**
     * Same one-shot pattern as micMuteToast, with the hand-up text and isShowHandupToast.
     */
    private void handupToast(FloatAudioView v, TextView tv) {
        if (!isShowHandupToast) {
            return;
        }
        isShowHandupToast = false;
        if (v.isMove()) {
            tvCenterMuteTip.setVisibility(VISIBLE);
            tvCenterMuteTip.setText(mContext.getString(R.string.str_mute_host_handup));
        } else {
            tv.setVisibility(VISIBLE);
            tv.setText(mContext.getString(R.string.str_mute_host_handup));
        }
    }

    /**
     * Shows only the layout for the current orientation and picks its icon, with isWeak choosing
     * the dimmed set. Priority is hand up, then hand down, then plain mute/unmute. Only hand
     * states get text: white when bright, color_weak_hand when dimmed.
     */
    private void setFloatAudioState(boolean isWeak) {


        if (isLandscape()) {
            layoutLandscape.setVisibility(VISIBLE);
            layoutPort.setVisibility(GONE);
            if (isHandup) {
                imageLandscape.setImageDrawable(isWeak ? getResources().getDrawable(R.drawable.icon_handup_weak) : getResources().getDrawable(R.drawable.icon_handup));
                tvSpeakTipLandscape.setTextColor(getResources().getColor(isWeak ? R.color.color_weak_hand : android.R.color.white));
                tvSpeakTipLandscape.setText(mContext.getString(R.string.button_text_handup));
            } else if (isHanddown) {
                imageLandscape.setImageDrawable(isWeak ? getResources().getDrawable(R.drawable.icon_handdown_weak) : getResources().getDrawable(R.drawable.icon_handdown));
                tvSpeakTipLandscape.setTextColor(getResources().getColor(isWeak ? R.color.color_weak_hand : android.R.color.white));
                tvSpeakTipLandscape.setText(mContext.getString(R.string.button_text_handdown));
            } else {
                tvSpeakTipLandscape.setText("");
                if (isWeak) {
                    imageLandscape.setImageDrawable(isMute ? getResources().getDrawable(R.drawable.icon_float_mic_mute_weak) : getResources().getDrawable(R.drawable.audio_float_weak_style));
                } else {
                    imageLandscape.setImageDrawable(isMute ? getResources().getDrawable(R.drawable.icon_float_audio_mute) : getResources().getDrawable(R.drawable.audio_float_style));
                }
            }
        } else {
            layoutLandscape.setVisibility(GONE);
            layoutPort.setVisibility(VISIBLE);
            if (isHandup) {
                imagePort.setImageDrawable(isWeak ? getResources().getDrawable(R.drawable.icon_handup_weak) : getResources().getDrawable(R.drawable.icon_handup));
                tvSpeakTipPort.setTextColor(getResources().getColor(isWeak ? R.color.color_weak_hand : android.R.color.white));
                tvSpeakTipPort.setText(mContext.getString(R.string.button_text_handup));
            } else if (isHanddown) {
                imagePort.setImageDrawable(isWeak ? getResources().getDrawable(R.drawable.icon_handdown_weak) : getResources().getDrawable(R.drawable.icon_handdown));
                tvSpeakTipPort.setTextColor(getResources().getColor(isWeak ? R.color.color_weak_hand : android.R.color.white));
                tvSpeakTipPort.setText(mContext.getString(R.string.button_text_handdown));
            } else {
                tvSpeakTipPort.setText("");
                if (isWeak) {
                    imagePort.setImageDrawable(isMute ? getResources().getDrawable(R.drawable.icon_float_mic_mute_weak) : getResources().getDrawable(R.drawable.audio_float_weak_style));
                } else {
                    imagePort.setImageDrawable(isMute ? getResources().getDrawable(R.drawable.icon_float_audio_mute) : getResources().getDrawable(R.drawable.audio_float_style));
                }
            }
        }
        // For a raised hand on a visible button, the hand-up tip may appear if the tip window is
        // open, and a 3 s hide is scheduled either way. This runs on every call, including the
        // dimming one.
        if (isHandup) {
            if (!isVisible) {
                return;
            }
            if (isLandscape()) {
                tvPort.setVisibility(GONE);
                if (isAvalibeSpeakTip) {
                    handupToast(audioLayoutLandscape, tvLandscape);
                }
            } else {
                tvLandscape.setVisibility(GONE);
                if (isAvalibeSpeakTip) {
                    handupToast(audioLayoutPort, tvPort);
                }
            }
            changeFloatMicRunnable(floatToastRunnable, 3000);
        }
    }

    /**
     * Cancels all four runnables so none touches the views after the host is torn down.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(speakRunnable);
            handler.removeCallbacks(floatMicWeakRunnable);
            handler.removeCallbacks(floatMicVisibleRunnable);
            handler.removeCallbacks(floatToastRunnable);
        }
    }


    /**
     * Only for English locales: sets the left margin of the current orientation's hand text to 0.
     * The cast requires that text's parent to be a LinearLayout.
     */
    private void updateLayout() {
        String language = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(language) || !language.equals("en")) {
            return;
        }
        if (isLandscape()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvSpeakTipLandscape.getLayoutParams();
            layoutParams.leftMargin = SizeConvert.dp2px(0);
            tvSpeakTipLandscape.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvSpeakTipPort.getLayoutParams();
            layoutParams.leftMargin = SizeConvert.dp2px(0);
            tvSpeakTipPort.setLayoutParams(layoutParams);
        }
    }

    /**
     * Clears the hand flags so setMuteState works again; icons are not redrawn until the next
     * state call.
     */
    public void resetConfMuteDisable() {
        isHandup = false;
        isHanddown = false;
        isEndspeech = false;
    }


    /**
     * Returns the requested visibility, which can be false while the hide animation is still on
     * screen.
     */
    public boolean isVisible() {
        return isVisible;
    }

    public void setActionListener(MeetingMenuActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
