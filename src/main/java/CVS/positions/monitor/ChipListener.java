package CVS.positions.monitor;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.properties.Property;

import java.util.Objects;

/**
 * a listener adapter to match checked state keys with configuration settings
 *
 */
class ChipListener
        implements CheckListener {
    final FilterChipsPanel owner;

    /**
     * creates a new <code>ChipListener</code> instance.
     *
     * @param fs the parent
     */
    ChipListener(FilterChipsPanel fs) {
        // Fails at construction rather than on the first toggle.
        this.owner = Objects.requireNonNull(fs);
    }


    /**
     * The command is used as a property name, and unknown commands are ignored. Setting the value
     * fires the property listeners, which FilterChipsPanel uses to sync the chip.
     */
    @Override
    public void checkPerformed(String command, boolean checked) {
        // try to find a property with the given command
        Property selected = owner.config.settings.getProperty(command);

        // quit if null
        if (selected == null)
            return;

        // set the new value
        selected.setValue(checked);
    }
}
