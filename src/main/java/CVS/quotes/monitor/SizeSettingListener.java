/*
 * Recomputes a preview table's implied-size layout whenever either of the two size-separator
 * properties changes; the table registers this listener on exactly those properties.
 */
package CVS.quotes.monitor;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Refreshes the preview table when the size separator settings change.
 *
 *
 */
class SizeSettingListener  implements PropertyListener {

    final PreviewTable preview;

    SizeSettingListener(PreviewTable preview) {
        this.preview = Objects.requireNonNull(preview);
    }

    @Override
    public void propertyChanged(Property property) {
        String propertyName = property.getName();
  

        // Any other property name is ignored. On a match, the table's own settings are passed back
        // into applyImpliedSizes.
        if ("Trading_Size_Separator_Allocated_Characters".equals(propertyName)
                || "Show_Implied_Size_Marker".equals(propertyName)) {
            preview.applyImpliedSizes(preview.settings);
        }
    }


}
