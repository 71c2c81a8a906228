// Stand-in for the script engine's picture helper, which cannot be had here: it keeps the view
// property it serves and reports a picture as not SVG.
package com.autonavi.minimap.ajx3.widget.property;

public class PictureHelper {
    public final BaseProperty property;

    public PictureHelper(BaseProperty property) {
        this.property = property;
    }

    public boolean isSVG() {
        return false;
    }
}
