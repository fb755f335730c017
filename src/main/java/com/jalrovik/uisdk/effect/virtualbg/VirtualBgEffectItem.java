package com.jalrovik.uisdk.effect.virtualbg;

/**
 * One entry of the virtual background list. bgType: 0 none, 1 blur, 2 built-in image, 3 user
 * image, 4 the "+" (add) button. mask identifies the background (type and image), so a saved
 * selection can be found again in a freshly loaded list.
 */
public class VirtualBgEffectItem {
    public String imgPath;
    public int bgType;
    public boolean curSelected;
    public boolean enabled = true;
    public final String mask;

    public VirtualBgEffectItem(String imgPath, int bgType, boolean curSelected) {
        this.imgPath = imgPath;
        this.bgType = bgType;
        this.curSelected = curSelected;
        // mask is fixed here, so later changes to imgPath or bgType do not update it. Type 2 with
        // path a.png gives "2:a.png", and a null path gives "4:null".
        this.mask = bgType + ":" + imgPath;
    }
}
