/*
 * Writes the chosen print orientation into the panel's settings model. Commands other than
 * "Landscape" or "Portrait" are ignored.
 */
package CVS.order.log;

import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Handles the Orientation change for Automatic Print.
 */
class OrientationListener implements StringActionListener {
    final OrderActivityLogPanel owner;

    OrientationListener(OrderActivityLogPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(String command) {
        if (command.equals("Landscape")) {
            owner.settingsModel.getProperty("Print Orientation").setValue("Landscape");
        } else if (command.equals("Portrait")) {
            owner.settingsModel.getProperty("Print Orientation").setValue("Portrait");
        }

    }
}
