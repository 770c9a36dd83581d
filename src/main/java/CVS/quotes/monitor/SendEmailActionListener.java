/*
 * Handles the action commands of the two email radio buttons by recomputing the panel's enabled
 * states from the master Enable_Time_Editor_For_Send_Email switch and from which command arrived.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.util.Objects;

/**
 * Responds to selection changes on radio buttons
 */
class SendEmailActionListener implements StringActionListener {
    final SendEmailSettingsPanel panel;
    SendEmailActionListener(SendEmailSettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(String actionCommand) {
        // The commands match those given to atRadio and betweenRadio in the panel. Any other
        // command is ignored, and nothing happens if the switch property is missing.
        boolean atSelected ="SEND_EMAIL_AT".equals(actionCommand);
        boolean betweenSelected = "SEND_EMAIL_FROM_TO".equals(actionCommand);
        if (atSelected || betweenSelected) {
            PropertyContainer modelProperties = panel.emailProperties.getSettings();

            Property emailTimeProp =
                    modelProperties.getProperty("Enable_Time_Editor_For_Send_Email");
            if (emailTimeProp != null) {
                boolean enableAll = (Boolean)emailTimeProp.getValue();
                panel.updateEnabledState(enableAll, atSelected, betweenSelected);
            }
        }
    }
}
