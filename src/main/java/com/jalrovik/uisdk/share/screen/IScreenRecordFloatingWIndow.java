package com.jalrovik.uisdk.share.screen;

/**
 * The floating window shown over other apps while the screen is shared.
 */
public interface IScreenRecordFloatingWIndow {

    void openMic(boolean isOpen);

    void showMenu(boolean isShow);

    void showFloatingWindow(boolean isShow);
}
