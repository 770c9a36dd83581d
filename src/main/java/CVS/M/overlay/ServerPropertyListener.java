/*
 * Forwards every settings property change to the owning ServerStatusOverlayHandler, which checks
 * whether the change concerns the shade setting.
 */
package CVS.M.overlay;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

class ServerPropertyListener implements PropertyListener {
    final ServerStatusOverlayHandler handler;

    ServerPropertyListener(ServerStatusOverlayHandler handler) {
        if (handler == null)
            throw new NullPointerException();

        this.handler = handler;
    }

    public void propertyChanged(Property property) {
        handler.onPropertyChanged(property);
    }
}
