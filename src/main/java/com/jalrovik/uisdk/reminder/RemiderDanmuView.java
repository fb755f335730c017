/*
 * Builds a collapsible panel of scrolling notices: a switch TextView above a RecyclerView driven
 * by a DanmuListAdapter. Posts and release are passed straight to the adapter. Clicking the switch
 * toggles the expanded state, which shows or hides the list, restyles the switch and notifies the
 * listener. When the view becomes visible, it sizes and places itself inside its parent by screen
 * orientation. That placement casts its layout params to RelativeLayout.LayoutParams, so the
 * parent must be a RelativeLayout.
 */
package com.jalrovik.uisdk.reminder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.log.L;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.utils.DisplayUtils;
import com.jalrovik.uisdk.utils.SizeConvert;

import java.util.List;

public class RemiderDanmuView extends LinearLayout {

    private final static String TAG = "DanmuView";
    private TextView danmuSwitch;
    private RecyclerView danmuList;
    private DanmuListAdapter danmuAdapter;
    /**
     * isExpanded drives list visibility; visible records the last value given to setVisible,
     * separate from the View's own visibility; hasShowed is only stored and returned.
     */
    private boolean isExpanded;
    private boolean visible;
    private boolean hasShowed;

    public RemiderDanmuView(Context context) {
        this(context, null);
    }

    public RemiderDanmuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemiderDanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this view as root puts the layout's children inside it, so the
        // findViewById calls that follow depend on those ids being in layout_danmu_view.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_danmu_view, this);
        danmuSwitch = findViewById(R.id.danmuSwitch);
        danmuList = findViewById(R.id.danmuList);
        danmuAdapter = new DanmuListAdapter(getContext());
        danmuList.setAdapter(danmuAdapter);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(500);
        danmuList.setItemAnimator(itemAnimator);
        danmuList.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.popup_item_divider);
        dividerItemDecoration.setDrawable(drawable);
        danmuList.addItemDecoration(dividerItemDecoration);

        danmuSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandDanmu(!isExpanded);
            }
        });
    }

    public void expandDanmu(boolean expand) {
        L.i(TAG, "expandDanmu : " + expand);

        if(isExpanded != expand) {
            isExpanded = expand;
        }

        // Expanded gives the switch a 7 dp left margin, the close icon and the hide text;
        // collapsed gives a 5 dp top margin, the expand icon and no text. Both branches cast the
        // switch params to LinearLayout.LayoutParams.
        danmuList.setVisibility(isExpanded ? View.VISIBLE : GONE);
        if(isExpanded) {
            int margin = DisplayUtils.dip2px(getContext(), 7);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) danmuSwitch.getLayoutParams();
            params.setMargins(margin, 0, 0, 0);
            danmuSwitch.setLayoutParams(params);
            danmuSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_danmu_close, 0, 0, 0);
            danmuSwitch.setText(R.string.danmu_switch_hide);
        } else {
            int margin = DisplayUtils.dip2px(getContext(), 5);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) danmuSwitch.getLayoutParams();
            params.setMargins(0, margin, 0, 0);
            danmuSwitch.setLayoutParams(params);
            danmuSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_danmu_expand, 0, 0, 0);
            danmuSwitch.setText("");
        }

        // The listener gets the requested value, which by now equals the stored state.
        if(danmuListener != null) {
            danmuListener.onDanmuListExpanded(expand);
        }
    }

    /**
     * Parent sizes stay 0 when there is no parent, and read as 0 if it has not been laid out yet.
     */
    public void layoutByOrientation() {
        ViewGroup parent = (ViewGroup)getParent();
        int parentWidth  = 0;
        int parentHeight = 0;
        if(parent != null){
            parentWidth  = parent.getWidth();
            parentHeight = parent.getHeight();
        }

        int min = Math.min(parentHeight, parentWidth);
        // Landscape anchors the view near the bottom of the shorter side. Example: with a 1080 px
        // short side, 324 px for 108 dp and 15 px for 5 dp, topMargin = 1080 - 324 - 15 = 741.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.width = getMaxWidth();
            params.height = getMaxHeight();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.topMargin = min - params.height - SizeConvert.dp2px(getContext(), 5);
            L.i(TAG, "layoutByOrientation, parentWidth : " + parentWidth + ", parentHeight : " + parentHeight
                    + ", top : " + params.topMargin);
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // integer arithmetic on the parent size
            int miniWindowContentHeight = parentWidth / 2 * 9 / 16 * 4;
            // The view is placed below a block of that height centred vertically, and kept inside
            // the parent. Example: (2340 - 1212)/2 + 1212 = 1776 px from the top.
            int top = Math.min((parentHeight - miniWindowContentHeight) / 2 + miniWindowContentHeight,
                    parentHeight - getMaxHeight());
            L.i(TAG, "layoutByOrientation, parentWidth : " + parentWidth
                    + ", parentHeight : " + parentHeight
                    + ", top : " + top);
            // The cap in the min keeps the bottom inside the parent. With a 324 px view height the
            // cap is 2340 - 324 = 2016, so 1776 stands.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.width = getMaxWidth();
            params.height = getMaxHeight();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.topMargin = top;
        }
    }

    /**
     * Visibility is applied on every call, but repositioning happens only when the flag turns
     * true. A later orientation change therefore needs an explicit layoutByOrientation call.
     */
    public void setVisible(boolean visible) {
        L.i(TAG, "setVisible, setVisible : " + visible);
        setVisibility(visible ? VISIBLE : GONE);
        if(this.visible != visible) {
            this.visible = visible;
            if(visible) {
                layoutByOrientation();
            }
        }
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean isExpanded(){
        return isExpanded;
    }

    /**
     * Counts items still waiting in the adapter's cache, not those on screen.
     */
    public boolean hasCached() {
        return danmuAdapter.hasCached();
    }

    /**
     * Counts the displayed items, at most three.
     */
    public int getDanmuCount() {
        return danmuAdapter.getItemCount();
    }

    public int getSwitchHeight() {
        return DisplayUtils.dip2px(getContext(), 50);
    }

    /**
     * Fixed sizes in dp converted to pixels: the panel is 215 by 108 dp and the switch height is
     * 50 dp.
     */
    public int getMaxWidth() {
        return DisplayUtils.dip2px(getContext(), 215);
    }

    public int getMaxHeight() {
        return DisplayUtils.dip2px(getContext(), 108);
    }

    /**
     * Stops the adapter's pop and timeout tasks and empties its lists; call it before discarding
     * the view.
     */
    public void release(){
        this.danmuAdapter.release();
    }

    public void postDanmu(List<DanmuInfo> infoList) {
        this.danmuAdapter.postDanmu(infoList);
    }

    public void postDanmu(DanmuInfo info) {
        this.danmuAdapter.postDanmu(info);
    }

    private DanmuListAdapter.OnDanmuListener danmuListener;

    /**
     * The same listener is handed to the adapter, so one object receives the count callbacks from
     * the adapter and the expansion callback from this view.
     */
    public void setDanmuListener(DanmuListAdapter.OnDanmuListener listener){
        danmuListener = listener;
        danmuAdapter.setOnDanmuListener(listener);
    }

    public boolean hasShowed(){
        return hasShowed;
    }

    /**
     * Only stored here; nothing in this class sets or reads it apart from these accessors.
     */
    public void setHasShowed(boolean flag){
        hasShowed = flag;
    }
}
