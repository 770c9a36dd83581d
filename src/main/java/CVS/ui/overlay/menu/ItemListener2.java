package CVS.ui.overlay.menu;

import CVS.chart.AbstractChart;

/**
 * Receives ItemList selection changes and the component changes it forwards.
 */
public interface ItemListener2 {
    void onItemSelected(ListItem item);

    void onComponentChanged(AbstractChart refresher);
}
