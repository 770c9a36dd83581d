package CVS.order.log;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * listener to handle order activity tab pane font size settings
 */
class FontSizeListener implements PropertyListener {
    final OrderActivityPanel owner;

    /**
     * A null owner fails here at construction rather than on the first property change.
     */
    FontSizeListener(OrderActivityPanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * applies a changed font size preference to the panel
     */
    @Override
    public void propertyChanged(Property property) {
        // Other property names are ignored.
        if (property.getName().equals("Font Size")) {

            //when the font size changes in the model, apply the font size to the view
            int fontSize = (Integer) owner.settings.getPreferences().getPrefs().getProperty("Font Size").getValue();
            owner.setFontSize(fontSize);
        }
    }
}
