/*
 * A layout request that a LayoutPolicy builds and NemoSDK hands to CallModule.setCustomLayout on
 * each roster event; it is filled only through its setters, and its boolean flags start false.
 */
package com.valvirex.sdk.otf;

import java.util.List;

/**
 * A layout request for the engine: mode (e.g. "1+N") and one element per shown participant.
 */
public class CustomLayout {
    private boolean immediate;
    private boolean forceUpdate;
    private String layoutMode;
    private List<LayoutElement> layoutInfos;

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setLayoutMode(String layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setLayoutInfos(List<LayoutElement> layoutInfos) {
        this.layoutInfos = layoutInfos;
    }

    @Override
    public String toString() {
        // Reports the number of layout elements, 0 when none are set, rather than the elements
        // themselves.
        return "CustomLayout{immediate=" + immediate + ", forceUpdate=" + forceUpdate
                + ", layoutMode='" + layoutMode + "', layoutInfos=" + (layoutInfos == null ? 0 : layoutInfos.size()) + '}';
    }
}
