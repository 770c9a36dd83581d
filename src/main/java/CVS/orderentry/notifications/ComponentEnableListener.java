package CVS.orderentry.notifications;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.JComponent;

/** ItemListener implementation used to enable or disable a component */
class ComponentEnableListener implements ItemListener {

    /** Component that will be enabled or disabled */
    final JComponent component;
    
    /** Creates the ComponentEnableListener
     * 
     * @param parent  Parent properties instance for this item listener
     * @param component  Component to be enabled/disabled when checkbox is selected
     */
    ComponentEnableListener(OrderEntryProperties parent, JComponent component) {
        this.component = component;
        // The parent is only checked for null, not kept.
        Objects.requireNonNull(parent);
    }
    
    /** @see ItemListener#itemStateChanged(ItemEvent) */
    @Override
    public void itemStateChanged(ItemEvent ev) {
        // The component follows the check box: selecting enables it and deselecting disables it.
        // Only changes after registration are seen, so the initial state is not set here.
        if (ItemEvent.SELECTED == ev.getStateChange()) {
            this.component.setEnabled(true);
        } else if (ItemEvent.DESELECTED == ev.getStateChange()) {
            this.component.setEnabled(false);
        }
    }

}
