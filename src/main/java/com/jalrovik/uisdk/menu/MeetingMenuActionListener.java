package com.jalrovik.uisdk.menu;

import android.os.Bundle;

/**
 * Receives the user's actions from the meeting menus and panels: an action code and its extras
 * (may be null).
 */
public interface MeetingMenuActionListener {
    /**
     * extras may be null, so check it before reading.
     */
    void onUserAction(int action, Bundle extras);
}
