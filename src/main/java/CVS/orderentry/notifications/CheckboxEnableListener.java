package CVS.orderentry.notifications;

import CVS.ComponentsV2.ComponentButton;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/** ItemListener implementation used to enable a button or disable a button */
class CheckboxEnableListener implements ItemListener {

    /** ComponentButton that will be enabled or disabled */
    final ComponentButton button;
    
    /** Creates the CheckboxEnableListener
     * 
     * @param parent  Parent properties instance for this item listener
     * @param button  Button to be enabled/disabled when checkbox is selected
     */
    CheckboxEnableListener(OrderEntryProperties parent, ComponentButton button) {
        this.button = button;
        // The parent is only checked for null, not kept.
        Objects.requireNonNull(parent);
    }
    
    /** @see ItemListener#itemStateChanged(ItemEvent) */
    @Override
    public void itemStateChanged(ItemEvent ev) {
        // The button follows the check box: selecting enables it and deselecting disables it. Only
        // changes after registration are seen, so the initial state is not set here.
        if (ItemEvent.SELECTED == ev.getStateChange()) {
            this.button.setEnabled(true);
        } else if (ItemEvent.DESELECTED == ev.getStateChange()) {
            this.button.setEnabled(false);
        }
    }

}
