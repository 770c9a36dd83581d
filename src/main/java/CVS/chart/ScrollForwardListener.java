package CVS.chart;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Property listener for scroll forward setting of chart.
 */
class ScrollForwardListener implements PropertyListener {
    final AbstractChart owner;
    /**
     * Creates a property listener.
     * @param owner A chart.
     */
    ScrollForwardListener(AbstractChart owner){
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    /**
     * Called when scroll forward bars change
     * @param property property Property instance
     */
    @Override
    public void propertyChanged(Property property) {
        // Only the Scroll Forward property is handled. It is ignored while the owner has no
        // instrument settings.
        if (property.getName().equals("Scroll Forward")) {
            ChartSettings2 s = owner.instrument;
            if (s != null) {
                int numBars = s.getScrollForward();
                // The bar index is set directly to the scroll-forward bar count.
                owner.setBarIndex(numBars);
            }
        }
    }
}
