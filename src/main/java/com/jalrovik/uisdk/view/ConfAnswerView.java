/*
 * Shows a vote or answer web page in a WebView overlay during a call, and takes its show, hide and
 * end signals from a shared ConfVoteViewModel. The constructors inflate the layout and set up the
 * WebView, and setMeetingActivity must be called next so that the activity, keyboard listener and
 * LiveData observers exist before any page is loaded. The page reports back in two ways: it
 * navigates to URLs that contain keywords, which the WebViewClient turns into view model flags, or
 * it calls closeWeb on the "jalrovik" bridge. Native code talks to the page by loading
 * "Javascript:" URLs that call changeView and timeIsEnd. The entity, webUrl and mVisible fields
 * hold the state shared between these paths.
 */
package com.jalrovik.uisdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.log.L;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.XyCallActivity;
import com.jalrovik.uisdk.utils.SizeConvert;
import com.jalrovik.uisdk.viewmodel.ConfVoteViewModel;
import com.jalrovik.uisdk.vote.VoteEntity;

/**
 * Overlay panel that hosts the page, a title bar, a spinner and a retry layout; onTouchEvent
 * consumes every touch that reaches it.
 */
public class ConfAnswerView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "ConfAnswerView";

    private WebView webView;
    private ImageView imageProgress;
    /**
     * A new animation is built on each showWaitDialog call, so this field always holds the most
     * recent spinner animation.
     */
    private RotateAnimation animation;
    private RelativeLayout layoutProgress;
    private LinearLayout layoutRefresh;
    private Button btRefresh;

    private SoftKeyBoardListener softKeyBoardListener;
    private JalrovikEmojiKeyboard keyboard;
    /**
     * Height read when the keyboard shows, then reused on hide so the page gets the same value in
     * both changeView calls.
     */
    private int softKeyHeight;
    /**
     * Mirrors the visible argument of the last setVisible call.
     */
    private boolean mVisible = false;

    private Context mContext;
    private RelativeLayout titleBar;
    private TextView tvTitle;
    private View viewLine;
    private FrameLayout mCardView;
    private TextView tvClose;
    /**
     * Last URL given to loadAnswerUrl, which the retry button loads again; it is null until the
     * first load.
     */
    private String webUrl;

    private XyCallActivity activity;
    private ConfVoteViewModel confVoteViewModel;
    /**
     * Latest vote emission, which may be null; each close path checks it before reading the
     * process type.
     */
    private VoteEntity entity;


    public ConfAnswerView(Context context) {
        super(context);
        initView(context);
    }

    public ConfAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ConfAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors end here; the views must be looked up before initWebView, because the
     * WebViewClient callbacks use layoutProgress and layoutRefresh.
     */
    private void initView(Context context) {
        mContext = context;
        inflate(context, R.layout.layout_answer_item, this);
        webView = findViewById(R.id.web_answer);
        titleBar = findViewById(R.id.title_bar);
        tvTitle = findViewById(R.id.tv_center);
        viewLine = findViewById(R.id.view_line);
        mCardView = findViewById(R.id.card_view);
        tvClose = findViewById(R.id.tv_close);
        layoutProgress = findViewById(R.id.progress_dialog);
        imageProgress = findViewById(R.id.progress_image_iv);
        layoutRefresh = findViewById(R.id.layout_refresh);
        btRefresh = findViewById(R.id.reload_web_page);
        btRefresh.setOnClickListener(v -> reloadWebPageMeeting());
        tvClose.setOnClickListener(this::onClick);
        initWebView();
    }

    public void setMeetingActivity(XyCallActivity context) {
        activity = context;
        setSoftKeyBoardListener(context);

        // Scoping the view model to the activity means every component that uses the same activity
        // and class gets this same instance and its flags.
        confVoteViewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(ConfVoteViewModel.class);
        //投票界面逻辑更新
        confVoteViewModel.showVoteViewLiveData().observe(activity, voteEntity -> {
            // The field is assigned before the null check, so a null emission also clears entity
            // and the close paths then skip setCloseVoteView.
            entity = voteEntity;
            if (entity != null) {
                confVoteViewModel.setVoteType(voteEntity.getVoteType());
            } else {
                // A null emission has no page to show.
                return;
            }
            setVisible(true, true);
            confVoteViewModel.setIsEnterH5Page(true);
            // loadAnswerUrl reads entity's title, which is non-null here because null emissions
            // return early.
            loadAnswerUrl(voteEntity.getWebViewUrl());
        });

        //工具墙lable 改变状态后数据状态的改变
        confVoteViewModel.showVoteStateFromLableLiveData().observe(activity, voteStateType -> {
            // Any label-driven vote state change hides the page unless the view model reports
            // dialog mode; isDialog false keeps the URL and WebView history (no blank-page reset).
            if (!confVoteViewModel.isDialog()) setVisible(false, false);
        });

        //投票处于未开始、进行中、结束后无提交行为时，投票结束 关闭webview
        confVoteViewModel.endAnswerLiveData().observe(activity, isEndAnswer -> {
            // Only a true emission goes on to the hide check.
            if (isEndAnswer == false) return;
            // The page is hidden only when the user entered the H5 page and has not submitted an
            // answer, so an answer that was just submitted stays on screen after the vote ends.
            if (confVoteViewModel.isEnterH5Page() && !confVoteViewModel.isSubmitAnswer())
                setVisible(false, false);
        });

        //关闭投票窗口
        confVoteViewModel.closeVoteViewLiveData().observe(activity, voteProcessType -> {
            //关闭软键盘
            hideSoftInputMethod();
        });

        //是否应该显示投票界面
        confVoteViewModel.viewVisibleLiveData().observe(activity, isShowVoteView -> setVisible(true, isShowVoteView));

        // Passes the end time from the view model straight into the page through timeIsEnd.
        confVoteViewModel.noticeH5OverEndAnswerLiveData().observe(activity, endTime -> noticeH5OverEndAnswer(endTime));
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInputMethod() {
        // Needs activity, so it only works after setMeetingActivity.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
    }

    private void setSoftKeyBoardListener(XyCallActivity context) {
        keyboard = new JalrovikEmojiKeyboard(context);
        softKeyBoardListener = new SoftKeyBoardListener(context);
        //设置软键盘高度变化监听
        softKeyBoardListener.setListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // The height comes from the keyboard object, not from the callback argument.
                softKeyHeight = keyboard.getSoftKeyboardHeight();
                // Builds a call to the page function changeView; for a height of 800 it loads
                // "Javascript:changeView('800',true)", so the height arrives as a quoted string.
                webView.loadUrl("Javascript:changeView('" + softKeyHeight + "',true)");
            }

            @Override
            public void keyBoardHide(int height) {
                webView.loadUrl("Javascript:changeView('" + softKeyHeight + "',false)");
            }
        });
    }

    private void initWebView() {
        // These bridge names are removed so page script cannot reach objects the platform may
        // inject under them; only the "jalrovik" interface below is exposed.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("searchBoxJavaBridge");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Page script can then call jalrovik.closeWeb().
        webView.addJavascriptInterface(new MyJavaScriptInterface(mContext), "jalrovik");
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);  //是否开启Dom storage API功能
        settings.setAllowFileAccess(false); //禁止访问file域内容

        settings.setAllowFileAccessFromFileURLs(false);//是否允许通过file域URL中的JavaScript访问其他file域的内容
        settings.setAllowUniversalAccessFromFileURLs(false);//是否允许通过file域URL中的JavaScript访问其他的源.

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.i(TAG, "shouldOverrideUrlLoading url=" + url);
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("closePublishAnswer")) {
                        // Same close sequence as the close button and closeWeb: hide while keeping
                        // the page, then report the entity's process type.
                        setVisible(false, false);
                        if (confVoteViewModel != null && entity != null)
                            confVoteViewModel.setCloseVoteView(entity.getProcessType());
                    } else if (url.contains("submitEvaluation")) {
                        confVoteViewModel.setIsSubmitEvaluation(true);
                    } else if (url.contains("submitVote")) {
                        confVoteViewModel.setIsSubmitVote(true);
                    } else if (url.contains("submitAnswer")) {
                        confVoteViewModel.setIsSubmitAnswer(true);
                    } else {
                        webView.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start restarts the spinner, and onPageFinished or an error stops it.
                showWaitDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissWaitDialog();
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissWaitDialog();
                // Swaps the page for the retry layout; only reloadWebPageMeeting swaps it back.
                webView.setVisibility(View.GONE);
                layoutRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP errors only stop the spinner, so the error page the server returns stays
                // visible.
                dismissWaitDialog();
            }
        });
    }

    /**
     * Bridge methods run on a WebView background thread, so closeWeb posts its UI work to the
     * activity's UI thread.
     */
    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void closeWeb() {
            L.i(TAG, "closeWeb");
            ((XyCallActivity) mContext).runOnUiThread(() -> {
                setVisible(false, false);
                if (confVoteViewModel != null && entity != null)
                    confVoteViewModel.setCloseVoteView(entity.getProcessType());
            });
        }
    }


    private void reloadWebPageMeeting() {
        // Hides the retry layout and shows the WebView before loading, so the onPageStarted
        // spinner appears over the page area.
        L.i(TAG, "reloadWebPage page : " + webUrl);
        layoutRefresh.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(webUrl);
    }

    public void noticeH5OverEndAnswer(long lastLocalTime) {
        if (webView != null) {
            // For lastLocalTime 5000 this loads "Javascript:timeIsEnd('5000')"; nothing happens
            // before the WebView exists.
            webView.loadUrl("Javascript:timeIsEnd('" + lastLocalTime + "')");
        }
    }

    //投票结束时 事件重置
    public void endInteractiveEvent() {
        // Hides the panel and resets the WebView to a blank page, then clears every answer, vote,
        // evaluation, sign-in and close flag so the next vote starts from defaults.
        setVisible(true, false);
        confVoteViewModel.setIsEnterH5Page(false);
        confVoteViewModel.setIsSubmitAnswer(false);
        confVoteViewModel.setIsEndAnswer(false);
        confVoteViewModel.setCloseVoteView(null);
        confVoteViewModel.setEndLocalTime(0L);
        confVoteViewModel.setIsSignSuccess(false);
        confVoteViewModel.setIsSubmitVote(false);
        confVoteViewModel.setIsSubmitEvaluation(false);
    }

    /**
     * Needs a non-null entity for the title. webUrl is stored first so the retry button can load
     * the same address again.
     */
    public void loadAnswerUrl(String url) {
        L.i(TAG, "loadAnswerUrl: " + url);
        webUrl = url;
        tvTitle.setText(entity.getTitle());
        showWaitDialog();
        webView.loadUrl(url);
    }

    public void layoutByOrientation() {
        // Only landscape and portrait are handled; any other orientation value leaves the card
        // layout as it is.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LayoutParams rlp =  (LayoutParams) mCardView.getLayoutParams();
            // Landscape uses a centred card 345dp wide, full height, with 10dp top and bottom
            // margins, and hides the title bar and divider.
            rlp.width = SizeConvert.dp2px(getContext(),345);
            rlp.height = LayoutParams.MATCH_PARENT;
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlp.setMargins(0, SizeConvert.dp2px(10),0, SizeConvert.dp2px(10));
            mCardView.setLayoutParams(rlp);
            setLayoutVisible(false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LayoutParams rlp =  (LayoutParams) mCardView.getLayoutParams();
            rlp.width = LayoutParams.MATCH_PARENT;
            rlp.height = LayoutParams.MATCH_PARENT;
            // Portrait fills the parent with zero margins and shows the title bar again; only the
            // ALIGN_PARENT_RIGHT rule is removed here.
            rlp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.setMargins(0, 0,0, 0);
            mCardView.setLayoutParams(rlp);
            setLayoutVisible(true);
        }
    }

    private void setLayoutVisible(boolean isPortrait) {
        if (isPortrait) {
            titleBar.setVisibility(VISIBLE);
            viewLine.setVisibility(VISIBLE);
        } else {
            titleBar.setVisibility(GONE);
            viewLine.setVisibility(GONE);
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * The first argument only matters when hiding. setVisible(true,false) stops loading, clears
     * the cache including disk files, clears history and loads about:blank, while
     * setVisible(false,false) hides the panel and keeps the page as it is. Showing ignores the
     * first argument and applies the orientation layout again.
     */
    public void setVisible(boolean isDialog, boolean visible) {
        mVisible = visible;
        if (visible) {
            setVisibility(VISIBLE);
            layoutByOrientation();
        } else {
            setVisibility(GONE);
            if (isDialog) {
                webView.stopLoading();
                webView.clearCache(true);
                webView.clearHistory();
                webView.loadUrl("about:blank");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close label is routed here; the retry button has its own lambda.
        if (v.getId() == R.id.tv_close) {
            setVisible(false, false);
            if (confVoteViewModel != null && entity != null)
                confVoteViewModel.setCloseVoteView(entity.getProcessType());
        }
    }

    private void showWaitDialog() {
        layoutProgress.setVisibility(View.VISIBLE);
        // Turns the image about its own centre, one full turn per second, repeating forever at
        // constant speed.
        animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.RESTART);
        imageProgress.setAnimation(animation);
        imageProgress.startAnimation(animation);
    }

    public void dismissWaitDialog() {
        layoutProgress.setVisibility(View.GONE);
        // clearAnimation stops the rotation; hiding the layout alone would not.
        imageProgress.clearAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes touches that no child handled, so they do not reach views behind the overlay.
        return true;
    }
}
