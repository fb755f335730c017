/*
 * Draws one danmaku text line over a full-width background band, either scrolling right to left or
 * centred and still. updateDanmaku parses a DanmakuCommand into fields, then builds the paints and
 * text layouts, then computes the position. initialized stays false during those steps, so doDraw
 * draws nothing from half-built state. sizeChanged stores the new canvas size and replays the
 * cached command. doDraw advances the scroll offset on each call, so speed is in pixels per frame
 * drawn.
 */
package com.jalrovik.uisdk.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class DanmakuItem implements IDanmakuItem {

    private Context mContext;

    private int canvasWidth;//屏幕宽度
    private int canvasHeight;//所在屏幕高度

    private String action;// 该内容操作，默认push
    private String content;// 内容
    private int location;// 弹幕出现位置。top:顶部 middle:中部 bottom:底部
    private int fontSize;// 文字高度
    private int scrollSpeed;// 滚动速度(1低、3中、5高)，scroll为true有效
    private boolean scrollable = false;// 内容是否动态滚动
    private int fontRGB;// 内容字体颜色
    private boolean emptyBackground = false;//背景为空

    private Paint mBackgroundPaint = new Paint();//背景画笔
    private Rect mBackgroundRect = new Rect();//背景矩阵
    private int backgroundRGBWithAlpha;// 背景颜色，有透明度

    private TextPaint mTextPaint = new TextPaint();//内容画笔
    private TextPaint mStrokeTextPaint = new TextPaint();//文字描边画笔
    private float mContentWidth;//内容宽度
    private float mContentHeight;//内容高度
    private StaticLayout staticLayout;
    private StaticLayout storkeStaticLayout;//描边

    /**
     * Gap in px between the text and the band edge. parseFontSize resets it, so parsing must
     * happen before calculateDanmakuPosition reads it.
     */
    private int mTextVerticalMargin = 21;// 上下文字距离背景空白距离

    private float mCurrX;//内容绘制坐标X轴
    private float mCurrY;//内容绘制坐标Y轴

    private boolean initialized = false;

    /**
     * Last applied command, replayed by sizeChanged. It is null until the first updateDanmaku, and
     * until then sizeChanged only stores the size.
     */
    private DanmakuCommand cachedCommand;

    DanmakuItem(Context context) {
        mContext = context;
    }

    @Override
    public void doDraw(Canvas canvas) {

        if (!initialized) return;
        canvas.drawRect(mBackgroundRect, mBackgroundPaint);//绘制背景

        if (scrollable && scrollSpeed > 0) {//绘制滚动字
            canvas.save();
            canvas.translate(mCurrX, mCurrY);
            if (emptyBackground) storkeStaticLayout.draw(canvas);
            staticLayout.draw(canvas);
            canvas.restore();
            // Moves left after drawing and restarts at the right edge once the whole text is past
            // x 0. Example: with text width 300 and speed 3, it wraps when x goes below -300.
            mCurrX -= scrollSpeed;
            if (mCurrX < -mContentWidth) {
                mCurrX = canvasWidth;
            }

        } else {//绘制静态字
            canvas.save();
            // Text that fits is centred: a 1080 canvas and 400 px text give x 340. Wider text
            // starts at 0.
            mCurrX = mContentWidth > canvasWidth ? 0 : (canvasWidth - mContentWidth)/2;
            canvas.translate(mCurrX, mCurrY);
            if (emptyBackground) storkeStaticLayout.draw(canvas);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isOut() {
        // True once the text's right end is left of x 0, that is, when x < -mContentWidth.
        return (mCurrX < 0 && Math.abs(mCurrX) > mContentWidth);
    }

    @Override
    public float getWidth() {
        return mContentWidth;
    }

    @Override
    public float getHeight() {
        return mContentHeight;
    }

    @Override
    public void updateDanmaku(DanmakuCommand command) {
        if (command == null) return;
        initialized = false;
        cachedCommand = command;
        // Order matters: parse sets the font size and margin, resetArgs needs them to measure
        // height and width, and calculateDanmakuPosition needs that height.
        parse(command);
        resetArgs();
        calculateDanmakuPosition();
        initialized = true;
    }

    //设置字体高度
    private static int getFontHeight(TextPaint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height from the font top to its descent, rounded up, plus 2 px. Example: top -20.3 and
        // descent 5.1 give 26 + 2 = 28.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    @Override
    public void sizeChanged(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        updateDanmaku(cachedCommand);
    }

    //初始化字体背景
    private void resetArgs() {
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(fontRGB);
        mTextPaint.setTextSize(fontSize);
        mContentHeight = getFontHeight(mTextPaint);

        mStrokeTextPaint.setAntiAlias(true);//没设置背景情况下，设置黑色字体描边
        mStrokeTextPaint.setColor(Color.BLACK);
        mStrokeTextPaint.setTextSize(fontSize);
        mStrokeTextPaint.setStyle(Paint.Style.STROKE);
        mStrokeTextPaint.setStrokeWidth(3);

        // Scrolling text gets a layout exactly as wide as the text plus 1 px, so it stays on one
        // line.
        if (scrollable && scrollSpeed > 0) {

            staticLayout = new StaticLayout(content, mTextPaint,
                    (int)Layout.getDesiredWidth(content, 0, content.length(), mTextPaint) + 1,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

            storkeStaticLayout = new StaticLayout(content, mStrokeTextPaint,
                    (int)Layout.getDesiredWidth(content, 0, content.length(), mStrokeTextPaint) + 1,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        } else {
            // Static text is ellipsized at the end once it exceeds canvasWidth.
            staticLayout = new StaticLayout(content, 0, content.length(), mTextPaint,
                    (int)Layout.getDesiredWidth(content, 0, content.length(), mTextPaint) + 1,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false, TextUtils.TruncateAt.END, canvasWidth);

            storkeStaticLayout = new StaticLayout(content, 0, content.length(), mStrokeTextPaint,
                    (int)Layout.getDesiredWidth(content, 0, content.length(), mStrokeTextPaint) + 1,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false, TextUtils.TruncateAt.END, canvasWidth);

        }
        // The fill layout's width is used for centring, wrapping and isOut.
        mContentWidth = staticLayout.getWidth();

        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(backgroundRGBWithAlpha);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    //重新绘制背景动态字内容位置
    private void calculateDanmakuPosition() {
        // Scrolling text starts just off the right edge; for static text doDraw overwrites x.
        mCurrX = canvasWidth;

        if (location == 0) {
            // The band reaches mTextVerticalMargin past the text on each side, so top places the
            // band at y 0 and bottom places it at canvasHeight.
            mCurrY = mTextVerticalMargin;//在顶部
        } else if (location == 1) {
            mCurrY = (canvasHeight - mContentHeight) / 2;//在中部
        } else {
            mCurrY = canvasHeight - mTextVerticalMargin - mContentHeight;//在底部
        }

        mBackgroundRect.left = 0;
        mBackgroundRect.right = canvasWidth;
        mBackgroundRect.top = (int) (mCurrY - mTextVerticalMargin);
        mBackgroundRect.bottom = (int) (mCurrY + mContentHeight + mTextVerticalMargin);
    }

    //拆分参数
    private void parse(DanmakuCommand command) {

        action = TextUtils.isEmpty(command.getAction()) ? "push" : command.getAction();

        content = parseContent(command.getContent());

        location = parseLocation(TextUtils.isEmpty(command.getLocation()) ? "top" : command.getLocation());

        // Only the exact string "1" turns scrolling on; every parsed speed is positive, so doDraw
        // then scrolls.
        scrollable = "1".equals(command.getScroll());

        fontSize = parseFontSize(TextUtils.isEmpty(command.getFontSize()) ? "middle" : command.getFontSize());

        fontRGB = parseRgb(TextUtils.isEmpty(command.getFontRGB()) ? "#FFFFFF" : command.getFontRGB());

        scrollSpeed = parseScrollSpeed(TextUtils.isEmpty(command.getScrollSpeed()) ? "middle" : command.getScrollSpeed());

        int backgroundAlpha = parseAlpha(TextUtils.isEmpty(command.getBackgroundAlpha()) ? "0" : command.getBackgroundAlpha());

        // With no background color, the black stroke layout is drawn under the text. The band then
        // uses white with the parsed alpha, which defaults to 0.
        emptyBackground = TextUtils.isEmpty(command.getBackgroundRGB());

        int backgroundColor = parseRgb(TextUtils.isEmpty(command.getBackgroundRGB()) ? "#FFFFFF" : command.getBackgroundRGB());

        // Example: alpha "50" gives 127, and with "#000000" the result is 0x7F000000. Masking
        // keeps only the RGB bits of the parsed color.
        backgroundRGBWithAlpha = (backgroundAlpha << 24) + (backgroundColor & 0x00ffffff);
    }

    private String parseContent(String content) {
        if (TextUtils.isEmpty(content)) return "";
        // The regex \n matches line breaks, so multi-line text becomes one line for the
        // single-line layouts.
        return content.replaceAll("\\n", " ");
    }

    private int parseLocation(String location) {
        switch (location) {
            case "top":
                return 0;
            case "middle":
                return 1;
            case "bottom":
                return 2;
            default:
                return 0;
        }
    }

    private int parseScrollSpeed(String scrollSpeed) {
        switch (scrollSpeed) {
            case "low":
                return 1;
            case "middle":
                return 3;
            case "high":
                return 5;
            default:
                return 3;
        }
    }

    private int parseRgb(String rgb) {
        int color;
        try {
            // Color.parseColor throws IllegalArgumentException for strings it cannot read, and
            // those fall back to opaque black.
            color = Color.parseColor(rgb);
        } catch (Exception e) {
            e.printStackTrace();
            color = Color.rgb(0, 0, 0);
        }
        return color;
    }

    //解析文字背景透明率
    private int parseAlpha(String backgroundAlpha) {
        int alpha;
        try {
            // Converts a percentage to 0..255: "100" gives 255 and "50" gives 127 after
            // truncation. A non-number falls back to 255. Values outside 0..100 are not clamped.
            alpha = (int) (Integer.valueOf(backgroundAlpha) * 1.f / 100 * 255);
        } catch (Exception e) {
            e.printStackTrace();
            alpha = 255;
        }
        return alpha;
    }

    //解析字体大小
    private int parseFontSize(String fontSize) {
        // Besides returning the text size in px, each case sets the matching margin as a side
        // effect.
        switch (fontSize) {
            case "small":
                mTextVerticalMargin = dip2px(mContext, 10);
                return sp2px(mContext, 17);
            case "middle":
                mTextVerticalMargin = dip2px(mContext, 11);
                return sp2px(mContext, 21);
            case "big":
                mTextVerticalMargin = dip2px(mContext, 12);
                return sp2px(mContext, 25);
            default:
                mTextVerticalMargin = dip2px(mContext, 11);
                return sp2px(mContext, 21);
        }
    }

    private int dip2px(Context context, float dipValue) {
        // Without a context, a density of 2 is assumed. The cast applies to dipValue first, so
        // 10.5 becomes 20.
        if (context == null) return (int) dipValue * 2;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 11 dp at density 2.75 is 30.25, giving 30.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int sp2px(final Context context, final float spValue) {
        if (context == null) return (int) spValue * 2;
        // scaledDensity includes the user's font scale, so text size follows that setting while
        // dip2px margins do not.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
