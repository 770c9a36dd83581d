package CVS.orderentry.notifications;

import CVS.CVSApplication;
import CVS.ComponentsV2.PopupContent;
import CVS.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/** ActionListener for launching the custom presets panel */
class PresetsButtonListener implements ActionListener {

    /** Parent properties instance for this action listener */
    final OrderEntryProperties parent;
    
    /** Creates the PresetsButtonListener
     * 
     * @param parent  Parent properties instance for this action listener
     */
    PresetsButtonListener(OrderEntryProperties parent) {
        this.parent = Objects.requireNonNull(parent);
    }

    /** @see ActionListener#actionPerformed(ActionEvent) */
    @Override
    public void actionPerformed(ActionEvent ev) {
        // A new panel is built on each click from the parent's current preset quantities and font.
        PopupContent panel = new CustomPresetsPanel(this.parent.presetQuantities);
        panel.setFont(this.parent.font);
        // Shown over the application's active window.
        panel.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Presets"), true);
    }
}
