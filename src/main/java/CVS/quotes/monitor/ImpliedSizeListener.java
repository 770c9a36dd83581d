/*
 * Forwards each property change it receives to its controller.
 */
package CVS.quotes.monitor;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class ImpliedSizeListener implements PropertyListener
{

    // controller reference
    final ImpliedSizeController controller;

    // ctor
    ImpliedSizeListener(ImpliedSizeController controller )
    {
        // check
        Objects.requireNonNull(controller);

        // save
        this.controller = controller;
    }


    @Override public void propertyChanged( Property property )
    {
      // The property argument is ignored. refreshSettings rereads the marker flag and does nothing
      // once the controller has been released.
      controller.refreshSettings();
    }
}
