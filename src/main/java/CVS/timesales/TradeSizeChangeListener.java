package CVS.timesales;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Enables the trading size controls while Show_Trade_Size is on.
 */
class TradeSizeChangeListener implements PropertyListener {
    final TradingSizePanel panel;

    TradeSizeChangeListener(TradingSizePanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void propertyChanged(Property property) {
        panel.setControlsEnabled(TradingSizePanel.getBoolean(property));
    }
}
