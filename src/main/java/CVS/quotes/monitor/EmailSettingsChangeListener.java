/*
 * Keeps the panel's enabled states in step with the master send-email switch. When the
 * Enable_Time_Editor_For_Send_Email property changes, it reapplies updateEnabledState with the new
 * value and the radios' current selection; changes to any other property are ignored.
 */
package CVS.quotes.monitor;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class EmailSettingsChangeListener implements PropertyListener {
    final SendEmailSettingsPanel panel;
    EmailSettingsChangeListener(SendEmailSettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }


    @Override
    public void propertyChanged(Property source) {
        String name = source.getName();
        if ("Enable_Time_Editor_For_Send_Email".equals(name)) {
            boolean enabledEditor = (Boolean) source.getValue();
            panel.updateEnabledState(enabledEditor, panel.atRadio.isSelected(), panel.betweenRadio.isSelected());
        }
    }
}
