/*
 * A PictureHelper that always reports its picture as SVG and otherwise keeps the base behaviour.
 */
package unnamed;

import com.autonavi.minimap.ajx3.widget.property.BaseProperty;
import com.autonavi.minimap.ajx3.widget.property.PictureHelper;

public class SvgPictureHelper extends PictureHelper {
    public SvgPictureHelper(BaseProperty baseProperty) {
        super(baseProperty);
    }

    @Override
    public boolean isSVG() {
        return true;
    }
}
