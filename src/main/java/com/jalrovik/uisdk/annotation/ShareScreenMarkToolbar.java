/*
 * Builds the floating toolbar shown during screen sharing, with buttons to toggle annotation,
 * return to the app and stop sharing, plus an annotation row of pen, highlighter, eraser, clear
 * and color buttons. Each button reacts through its MarkView check-state listener. The share
 * buttons call a ShareScreenToolbarListener. Tool and color choices update the inherited
 * currentPen and currentPenColor and report them to the inherited whiteboard listener. Colors are
 * picked in a popup built by initColorSelectorPopupWindow. lastMarkView tracks the selected tool
 * so only one stays checked, and isMarking follows the annotation toggle.
 */
package com.jalrovik.uisdk.annotation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.share.whiteboard.message.PenType;
import com.jalrovik.uisdk.utils.DeviceUtils;
import com.jalrovik.uisdk.utils.OnSingleClickListener;
import com.jalrovik.uisdk.utils.SizeConvert;

public class ShareScreenMarkToolbar extends BaseWhiteboardToolbar {
    private static final String TAG = "ShareScreenMarkToolbar";


    private View shareFunView;
    private MarkView markOmv;
    private View markToolbar;
    private MarkView brushPenOmv;
    private MarkView fluorescentPenOmv;
    private MarkView eraserOmv;
    private MarkView clearOmv;
    private MarkView colorOmv;

    /**
     * 上一次选中的画笔MarkView
     */
    private MarkView lastMarkView;

    /**
     * Set only when the listener passed to addWhiteboardToolbarListener implements
     * ShareScreenToolbarListener; until then the annotation, back-to-app and stop-share buttons
     * change the UI but call nobody.
     */
    private ShareScreenToolbarListener shareScreenToolbarListener;
    /**
     * 是否正在标注
     */
    private boolean isMarking;

    public ShareScreenMarkToolbar(Context context) {
        super(context);
    }

    public ShareScreenMarkToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareScreenMarkToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_share_screen_toolbar, this);
        markOmv = findViewById(R.id.share_toolbar_mark_omv);
        MarkView backAppOmv = findViewById(R.id.share_toolbar_back_app_omv);
        MarkView stopShareOmv = findViewById(R.id.share_toolbar_stop_share_omv);
        int appIcon = DeviceUtils.getAppIcon(context);
        // Both states use the app icon from DeviceUtils, so this button looks the same checked or
        // not.
        backAppOmv.setUncheckDrawable(context.getDrawable(appIcon));
        backAppOmv.setCheckedDrawable(context.getDrawable(appIcon));
        shareFunView = findViewById(R.id.share_fun_ll);

        // 标注
        markToolbar = findViewById(R.id.mark_toolbar_fun_ll);
        brushPenOmv = findViewById(R.id.mark_brush_pen_omv);
        fluorescentPenOmv = findViewById(R.id.mark_fluorescent_pen_omv);
        eraserOmv = findViewById(R.id.mark_eraser_omv);
        clearOmv = findViewById(R.id.mark_clear_omv);
        colorOmv = findViewById(R.id.mark_color_omv);

        // The brush pen counts as selected at start, so the first other tool chosen unchecks it.
        lastMarkView = brushPenOmv;

        // 标注
        markOmv.setOnCheckStateChangedListener((v, isChecked) -> {
            // An open color popup is closed first on every share-button press, here and in the two
            // listeners below.
            hideColorSelector();
            if (isChecked) {
                markToolbar.setVisibility(View.VISIBLE);
                if (shareScreenToolbarListener != null) {
                    // Opening annotation hands the listener the current pen and color, so drawing
                    // starts with the last choice.
                    shareScreenToolbarListener.onOpenMark(currentPen, currentPenColor);
                }
                isMarking = true;
            } else {
                markToolbar.setVisibility(View.GONE);
                if (shareScreenToolbarListener != null) {
                    shareScreenToolbarListener.onCloseMark();
                }
                isMarking = false;
            }
        });
        // 切回app
        backAppOmv.setOnCheckStateChangedListener((v, isChecked) -> {
            hideColorSelector();
            if (shareScreenToolbarListener != null) {
                shareScreenToolbarListener.onBackApp();
            }
        });
        // 停止分享
        stopShareOmv.setOnCheckStateChangedListener((v, isChecked) -> {
            hideColorSelector();
            if (shareScreenToolbarListener != null) {
                shareScreenToolbarListener.onStopShare();
            }
        });

        // One shared listener routes the four tool buttons through onMarkFunClick, which tells
        // them apart by identity.
        MarkView.OnCheckStateChangedListener onViewCheckListener =
                (v, isChecked) -> onMarkFunClick(v, isChecked);

        brushPenOmv.setOnCheckStateChangedListener(onViewCheckListener);
        fluorescentPenOmv.setOnCheckStateChangedListener(onViewCheckListener);
        eraserOmv.setOnCheckStateChangedListener(onViewCheckListener);
        clearOmv.setOnCheckStateChangedListener(onViewCheckListener);

        colorOmv.setOnCheckStateChangedListener((v, isChecked) -> {
            // The color button toggles the popup: pressing it while the popup is showing closes
            // it.
            if (isColorSelectorShowing()) {
                hideColorSelector();
            } else {
                // Offsets in pixels: 100 dp across, and a height of 69 dp (a 67 dp popup plus a 2
                // dp gap).
                int xOffset = SizeConvert.dp2px(getContext(), 100);
                int gap = SizeConvert.dp2px(getContext(), 2);
                int colorSelectorHeight = SizeConvert.dp2px(getContext(), 67) + gap;

                // getTop is relative to the parent; with more than 69 dp of room the y offset
                // becomes -69 dp, otherwise only the 2 dp gap, and showColorSelector gets it
                // anchored on shareFunView.
                if (getTop() > colorSelectorHeight) {
                    colorSelectorHeight = - colorSelectorHeight;
                } else {
                    colorSelectorHeight = gap;
                }

                showColorSelector(shareFunView, xOffset, colorSelectorHeight, Gravity.START);
            }
        });

    }

    @Override
    public void initColorSelectorPopupWindow(Context context) {


        View colorSelectorView = LayoutInflater.from(getContext()).inflate(R.layout.
                layout_share_mark_toolbar_color_selector, this, false);

        int width = SizeConvert.dp2px(getContext(), 114);
        int height = SizeConvert.dp2px(getContext(), 26);

        // A focusable 114 by 26 dp popup; its four color views share one OnSingleClickListener
        // that passes them to onColorClick.
        colorSelectorWindow = new PopupWindow(colorSelectorView, width, height, true);

        View.OnClickListener onClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onColorClick(v);
            }
        };
        colorSelectorView.findViewById(R.id.mark_color_select_black_iv).setOnClickListener(onClickListener);
        colorSelectorView.findViewById(R.id.mark_color_select_blue_iv).setOnClickListener(onClickListener);
        colorSelectorView.findViewById(R.id.mark_color_select_yellow_iv).setOnClickListener(onClickListener);
        colorSelectorView.findViewById(R.id.mark_color_select_red_iv).setOnClickListener(onClickListener);
    }

    public boolean isMarking() {
        return isMarking;
    }

    private void onMarkFunClick(MarkView markView, boolean isChecked) {
        // Unchecked events and re-selecting the current tool are ignored, so pressing a tool again
        // cannot turn it off.
        if (isChecked && markView != lastMarkView) {
            // Clear is a one-shot action: it restores the previous tool's check and unchecks
            // itself, so the selected pen stays as it was.
            if (markView == clearOmv) {
                // 清空
                lastMarkView.setChecked(true);
                markView.setChecked(false);

                hideColorSelector();
                if (null != whiteboardToolbarListener) {
                    whiteboardToolbarListener.onClearAll();
                }
            } else {
                // Tools are matched by reference and each sets one PenType; clearOmv never reaches
                // this branch.
                if (markView == brushPenOmv) {
                    // 画笔
                    currentPen = PenType.OPAQUE;
                }
                if (markView == fluorescentPenOmv) {
                    // 荧光笔
                    currentPen = PenType.TRANSLUCENT;
                }
                if (markView == eraserOmv) {
                    // 橡皮擦
                    currentPen = PenType.ERASER;
                }
                // The previous tool is unchecked before lastMarkView is replaced; in the other
                // order the tool just chosen would be unchecked.
                lastMarkView.setChecked(false);
                lastMarkView = markView;

                hideColorSelector();
                if (null != whiteboardToolbarListener) {
                    whiteboardToolbarListener.onPenStateChanged(currentPen, currentPenColor);
                }
            }
        }
    }

    /**
     * 获得当前画笔颜色的icon
     */
    private Drawable getColorIcon() {
        // Returns the icon for the current color, or null when it matches none of the four
        // constants.
        if (currentPenColor == COLOR_BLUE) {
            return getResources().getDrawable(R.drawable.ic_mark_color_blue_selected_out);
        }
        if (currentPenColor == COLOR_YELLOW) {
            return getResources().getDrawable(R.drawable.ic_mark_color_yellow_selected_out);
        }
        if (currentPenColor == COLOR_BLACK) {
            return getResources().getDrawable(R.drawable.ic_mark_color_black_selected_out);
        }
        if (currentPenColor == COLOR_RED) {
            return getResources().getDrawable(R.drawable.ic_mark_color_red_selected_out);
        }

        return null;
    }

    private void onColorClick(View view) {
        // A view id outside the four leaves currentPenColor unchanged, but the button, popup and
        // listener are still updated below.
        if (view.getId() == R.id.mark_color_select_blue_iv) {
            currentPenColor = COLOR_BLUE;
        }
        if (view.getId() == R.id.mark_color_select_yellow_iv) {
            currentPenColor = COLOR_YELLOW;
        }
        if (view.getId() == R.id.mark_color_select_black_iv) {
            currentPenColor = COLOR_BLACK;
        }
        if (view.getId() == R.id.mark_color_select_red_iv) {
            currentPenColor = COLOR_RED;
        }

        // The color button stays checked and gets the same icon for both states, so it always
        // shows the chosen color.
        colorOmv.setChecked(true);
        colorOmv.setUncheckDrawable(getColorIcon());
        colorOmv.setCheckedDrawable(getColorIcon());
        hideColorSelector();
        if (null != whiteboardToolbarListener) {
            whiteboardToolbarListener.onPenStateChanged(currentPen, currentPenColor);
        }
    }

    @Override
    public void addWhiteboardToolbarListener(BaseWhiteboardToolbarListener whiteboardToolbarListener) {
        super.addWhiteboardToolbarListener(whiteboardToolbarListener);

        // The base class keeps the listener for tool changes; a share-screen listener is also kept
        // here for the share buttons.
        if (whiteboardToolbarListener instanceof ShareScreenToolbarListener) {
            shareScreenToolbarListener = (ShareScreenToolbarListener) whiteboardToolbarListener;
        }

    }

    /**
     * 开始标注
     */
    public void startMark() {
        // 如果当前没有在标注中
        if (markToolbar.getVisibility() == View.GONE) {
            // markToolbar visibility, set by the annotation listener, stands for the current
            // state, so startMark does nothing while annotation is open.
            markOmv.callOnClick();
        }
    }

    /**
     * 停止标注
     */
    public void stopMark() {
        // 如果当前正在标注中
        if (markToolbar.getVisibility() == View.VISIBLE) {
            // stopMark does nothing while annotation is closed; otherwise it clicks markOmv just
            // as startMark does.
            markOmv.callOnClick();
        }
    }

    /**
     * Its four callbacks match the share buttons, but those buttons report through
     * ShareScreenToolbarListener instead.
     */
    public interface OnShareFunClickListener {
        /**
         * 开始标注
         *
         * @param penType   画笔类型
         * @param penColor  画笔颜色
         */
        void onStartMarkClicked(PenType penType, int penColor);

        /**
         * 停止标注
         */
        void onStopMarkClicked();

        /**
         * 切回app
         */
        void onBackAppClicked();

        /**
         * 停止分享
         */
        void onStopShareClicked();
    }
}
