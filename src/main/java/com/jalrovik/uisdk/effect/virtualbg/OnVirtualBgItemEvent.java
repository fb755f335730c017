/*
 * Told which virtual background entry, by list index, was picked or deleted.
 */
package com.jalrovik.uisdk.effect.virtualbg;

public interface OnVirtualBgItemEvent {
    void onItemSelect(int index, VirtualBgEffectItem item);

    void onItemDelete(int index, VirtualBgEffectItem item);
}
