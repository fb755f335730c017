package com.jalrovik.uisdk.view.adapter;

/**
 * Taps on the feedback screenshot list: the delete mark of an image, or the add slot.
 */
public interface OnFeedbackImgListener {
    /**
     * Both callbacks receive the list position of the tapped item.
     */
    void onItemDelete(int position);

    void onItemPlus(int position);
}
