/*
 * Shows a set of share images as a swipeable flipper and, while sharing, keeps asking a listener
 * to send the image that is shown. addImage decodes each ImageParams file into a Bitmap, rotates
 * it when needed, inflates one item view per image and starts shareRunnable. Horizontal flings
 * switch pages with slide animations. The animation listeners move currentPosition with
 * wrap-around, notify the indicator listener and restart shareRunnable. shareRunnable reposts
 * itself every 100 ms while isSharing is set and a bitmap exists for the displayed child. release
 * undoes addImage by removing the views, stopping the runnable and recycling the bitmaps.
 */
package com.jalrovik.uisdk.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.log.L;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.share.imageselector.ImageParams;
import com.jalrovik.uisdk.utils.BitmapUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ShareImageView extends ViewFlipper implements GestureDetector.OnGestureListener {
    private static final String TAG = ShareImageView.class.getSimpleName();
    /**
     * 检测是否滑动过多
     */
    private static final int FLING_MOVE_THRESHOLD = 120;
    private Disposable callbackDis;

    public interface CircleIndicatorListener {
        void updatePositon(int page);
    }

    public interface ShareImageEventListener {
        void onSendShareImage();
    }

    /**
     * Holds the displayed bitmaps, one per child view, in the order they were added; addImage only
     * appends, so only release empties it.
     */
    private List<Bitmap> shareBitmaps;
    private List<ImageParams> shareImages;
    private Animation animationLeftin, animationLeftout, animationRightin, animationRightout;
    private GestureDetector gestureDetector;
    /**
     * Checked first in onFling; when false, flings are ignored but taps still reach the click
     * listener.
     */
    private boolean enableSwitch = true;

    private LayoutInflater layoutInflater;

    /**
     * Page count used to wrap currentPosition; set from shareBitmaps.size() in addImage, and left
     * unchanged when addImage gets a null or empty list.
     */
    private int shareImageSize;
    private OnClickListener onClickListener;

    /**
     * 当前position
     */
    private int currentPosition;

    private CircleIndicatorListener indicatorListener;

    private ShareImageEventListener shareImageEventListener;
    /**
     * 是否在分享图片中
     */
    private boolean isSharing;

    public ShareImageView(Context context) {
        this(context, null);
    }

    public ShareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), this);
        layoutInflater = LayoutInflater.from(getContext());
        animationLeftin = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
        animationLeftout = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out);
        animationRightin = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in);
        animationRightout = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);

        animationLeftin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Layout is requested as the incoming page starts moving, and shareRunnable is
                // posted so the send loop keeps running during the transition.
                requestLayout();
                post(shareRunnable);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A left fling moves forward with wrap-around: with 3 images and currentPosition
                // 2, it becomes 3, which exceeds 2, so it resets to 0.
                currentPosition++;
                if (currentPosition > shareImageSize - 1) {
                    currentPosition = 0;
                }

                if (null != indicatorListener) {
                    indicatorListener.updatePositon(currentPosition);
                }

                post(shareRunnable);
            }
        });
        animationRightin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                requestLayout();
                post(shareRunnable);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A right fling moves back: from 0 it becomes -1 and wraps to shareImageSize - 1,
                // which is 2 for 3 images.
                currentPosition--;
                if (currentPosition < 0) {
                    currentPosition = shareImageSize - 1;
                }

                if (null != indicatorListener) {
                    indicatorListener.updatePositon(currentPosition);
                }

                post(shareRunnable);
            }
        });

        shareRunnable = new Runnable() {
            @Override
            public void run() {
                // Pending copies are removed first, so only one loop stays alive even though
                // addImage and both animation listeners post this runnable.
                removeCallbacks(shareRunnable);
                // The size check makes sure a bitmap exists for the displayed child index; when
                // isSharing is false or no bitmap matches, the loop ends instead of rescheduling.
                if (isSharing && shareBitmaps != null && shareBitmaps.size() > getDisplayedChild()) {
                    if (null != shareImageEventListener) {
                        shareImageEventListener.onSendShareImage();
                    }
                    postDelayed(shareRunnable,100);
                }
            }
        };
    }

    private Runnable shareRunnable;

    public void enableSwitch() {
        enableSwitch = true;
    }

    public void disableSwitch() {
        enableSwitch = false;
    }

    private void stopShareCallback() {
        if (callbackDis != null && !callbackDis.isDisposed()) {
            callbackDis.dispose();
        }
    }


    public void addImage(ArrayList<ImageParams> imageParams) {
        // The caller's list is kept by reference, so release later clears that same list.
        shareImages = imageParams;
        currentPosition = 0;
        isSharing = true;

        if (shareBitmaps == null) {
            shareBitmaps = new ArrayList<>();
        }
        if (null != shareImages && shareImages.size() > 0) {

            for (int i = 0, size = shareImages.size(); i < size; i++) {
                ImageParams params = shareImages.get(i);
                Log.d(TAG, params.toString());
                // Decoded at the width and height given in params; the item view is inflated with
                // this as parent for its layout params but is not attached until addView.
                final Bitmap bitmap = BitmapUtil.convertFile2Bitmap(params.path, params.w, params.h);

                final View relativeLayout = layoutInflater.inflate(R.layout.call_shareimg_item, this, false);
                final ImageView imageView = relativeLayout.findViewById(R.id.img_view_share);
                if (params.orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(params.orientation);
                    // Rotating by params.orientation degrees makes a new bitmap, so the unrotated
                    // source is recycled right after and only the rotated one is kept and shown.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    shareBitmaps.add(rotatedBitmap);
                    imageView.setImageBitmap(rotatedBitmap);
                    bitmap.recycle();
                } else {
                    shareBitmaps.add(bitmap);
                    imageView.setImageBitmap(bitmap);
                }

                addView(relativeLayout);
            }
            // Counts every bitmap held, including any left by earlier addImage calls that were not
            // released.
            shareImageSize = shareBitmaps.size();
        }

        // Starts the send loop even when no images were added; in that case the size check in
        // shareRunnable stops it at once.
        post(shareRunnable);
    }

    public void setShareImageEventListener(ShareImageEventListener shareImageEventListener) {
        this.shareImageEventListener = shareImageEventListener;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        // The listener is stored as well as passed on because, once the gesture detector handles
        // the touches, taps reach it only through onSingleTapUp.
        super.setOnClickListener(onClickListener);
    }

    public void setCircleIndicatorListener(CircleIndicatorListener listener) {
        indicatorListener = listener;
    }

    public void release() {
        L.i(TAG, "release");
        removeAllViews();
        // Callbacks are removed so no further onSendShareImage calls come after the views and
        // bitmaps are gone.
        removeCallbacks(shareRunnable);

        shareImageSize = 0;
        currentPosition = 0;
        isSharing = true;

        if (null != shareBitmaps && shareBitmaps.size() > 0) {
            for (Bitmap bitmap : shareBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            shareBitmaps.clear();
        }
        if (null != shareImages) {
            shareImages.clear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With one child or none there is nothing to flip, so default touch handling applies,
        // including the click listener set on super.
        if (getChildCount() > 1) {
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true for the down event makes the detector report the rest of the gesture,
        // which fling and tap detection need.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Single taps go to the stored click listener, because with more than one child the
        // touches never reach the default click handling.
        if (onClickListener != null) {
            onClickListener.onClick(this);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * 向左滑动到下一张，向右播放上一张
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!enableSwitch) {
            return false;
        }
        // Down x minus up x above 120 means the finger moved left: from 500 to 300 gives 200, so
        // the next page is shown with the left-push animations.
        if (e1.getX() - e2.getX() > FLING_MOVE_THRESHOLD) {
            setInAnimation(animationLeftin);
            setOutAnimation(animationLeftout);
            showNext();
            return true;
        } else if (e1.getX() - e2.getX() < -FLING_MOVE_THRESHOLD) {
            setInAnimation(animationRightin);
            setOutAnimation(animationRightout);
            showPrevious();
            return true;
        }
        return false;
    }

}
