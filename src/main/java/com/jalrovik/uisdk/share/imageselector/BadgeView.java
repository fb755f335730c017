/*
 * Puts a red count badge, or a plain dot, over a target view without changing the layout. The
 * badge is added to the overlay of the target's parent. It is placed again whenever the target is
 * laid out, and whenever its position or count changes. place() measures the badge and aligns it
 * to the target's bounds, using the gravity for the chosen grid cell.
 */
package com.jalrovik.uisdk.share.imageselector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A red count badge drawn over a target view. It lives in the overlay of the target's parent, so
 * the layout is left as it is, and follows the target when that is laid out again. Positions run
 * in reading order over a 3x3 grid of the target, 1 top left to 9 bottom right.
 */
public class BadgeView extends TextView {
  /**
   * Indexed by position - 1, so position 1 is TOP|LEFT and position 9 is BOTTOM|RIGHT.
   */
  private static final int[] POSITION_GRAVITY = {
      Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
      Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER, Gravity.CENTER_VERTICAL | Gravity.RIGHT,
      Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT,
  };
  private static final long FADE_MILLIS = 200;

  private final View target;
  private final boolean showCount;
  /**
   * The default of 3 maps to TOP|RIGHT, the target's top right corner.
   */
  private int position = 3;
  private int count;

  /**
   * @param showCount true shows the count, false a plain dot
   */
  public BadgeView(Context context, View target, boolean showCount) {
    super(context);
    this.target = target;
    this.showCount = showCount;
    setTextColor(Color.WHITE);
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    setTypeface(Typeface.DEFAULT_BOLD);
    setGravity(Gravity.CENTER);
    // An 18 dp minimum on both sides, a corner radius of half that and a quarter as side padding
    // make one digit a circle; longer counts stretch it into a pill.
    int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
    setMinWidth(size);
    setMinHeight(size);
    setPadding(size / 4, 0, size / 4, 0);
    GradientDrawable background = new GradientDrawable();
    background.setColor(Color.rgb(0xE5, 0x39, 0x35));
    background.setCornerRadius(size / 2f);
    setBackground(background);
    updateText();

    ((ViewGroup) target.getParent()).getOverlay().add(this);
    // The overlay does not lay out its views, so the badge is moved by hand after every layout of
    // the target.
    target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
    place();
  }

  public void setBadgePosition(int position) {
    this.position = position;
    place();
  }

  private void place() {
    // Gravity.apply needs the measured size, so the badge is measured before every placement.
    measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    Rect container = new Rect(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
    Rect badge = new Rect();
    // Out of range positions are clamped: 0 becomes 1 and 12 becomes 9. For example, position 6
    // gives index 5, CENTER_VERTICAL|RIGHT.
    int gravity = POSITION_GRAVITY[Math.max(1, Math.min(position, POSITION_GRAVITY.length)) - 1];
    Gravity.apply(gravity, getMeasuredWidth(), getMeasuredHeight(), container, badge);
    layout(badge.left, badge.top, badge.right, badge.bottom);
  }

  private void updateText() {
    // With showCount false the text is empty, and the minimum size keeps the badge a dot.
    setText(showCount ? String.valueOf(count) : "");
    place();
  }

  public void increment(int offset) {
    count += offset;
    updateText();
  }

  public void decrement(int offset) {
    count -= offset;
    updateText();
  }

  public void show(boolean animate) {
    // Cancels a running fade so that a hide's end action cannot set the badge GONE after it has
    // been shown.
    animate().cancel();
    setVisibility(VISIBLE);
    if (animate) {
      setAlpha(0f);
      animate().alpha(1f).setDuration(FADE_MILLIS);
    } else {
      setAlpha(1f);
    }
  }

  public void hide() {
    hide(false);
  }

  public void hide(boolean animate) {
    animate().cancel();
    if (animate) {
      // The badge becomes GONE only when the fade ends, with alpha left at 0; show() sets alpha
      // again.
      animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(() -> setVisibility(GONE));
    } else {
      setVisibility(GONE);
    }
  }
}
