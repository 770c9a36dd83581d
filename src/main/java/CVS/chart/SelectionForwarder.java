/*
 * Forwards toolpad property changes to a ChartFrame: "Erase All" and "Erase" run as actions
 * through performAction, and any other name goes to onSelectionChanged with its added flag.
 */
package CVS.chart;

import app.chart.toolpad.model.PropertyListener;

class SelectionForwarder implements PropertyListener {

    private final ChartFrame target;

    public SelectionForwarder(ChartFrame target) {
        super();
        this.target = target;
    }

    @Override
    public void propertyChanged(String propertyName, boolean added) {

        if (propertyName.equals("Erase All") || propertyName.equals("Erase")) {
            target.performAction(propertyName);
        } else {
            target.onSelectionChanged(propertyName, added);
        }
    }
}
